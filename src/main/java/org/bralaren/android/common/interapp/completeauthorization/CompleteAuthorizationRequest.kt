/*
 * Turns an incoming Intent for the complete-authorization action into a typed request. fromIntent
 * first compares the intent's action with the companion's action. It then reads two string tokens
 * and two parcelables under the extra keys declared here. Any wrong action or missing extra throws
 * BadRequest, so a returned request always has all four fields. The keys are internal, so code in
 * this module that builds such an Intent has to use these same constants to match.
 */
package org.bralaren.android.common.interapp.completeauthorization

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

data class CompleteAuthorizationRequest(
    val completeAuthorizationRequestToken: String,
    val responseCodeToken: String,
    val pendingIntent: PendingIntent,
    val resultReceiver: ResultReceiver,
) {
    companion object {
        val action = InterappAction.COMPLETE_AUTHORIZATION_REQUEST

        internal const val COMPLETE_AUTHORIZATION_REQUEST_TOKEN = "COMPLETE_AUTH_REQUEST_JWT"
        internal const val RESPONSE_CODE_TOKEN = "RESPONSE_CODE_JWT"
        internal const val PENDING_INTENT = "CLIENT_APP_ID_PENDING_INTENT"
        internal const val RESULT_RECEIVER = "RESULT_RECEIVER"

        public fun fromIntent(intent: Intent): CompleteAuthorizationRequest {
            // An intent with a different action, or with no action at all, is rejected before any
            // extra is read.
            if (intent.action != action.actionString) throw InterappException.BadRequest()

            val completeAuthorizationRequestToken = intent.getStringExtra(COMPLETE_AUTHORIZATION_REQUEST_TOKEN)
                ?: throw InterappException.BadRequest()
            val responseCodeToken = intent.getStringExtra(RESPONSE_CODE_TOKEN)
                ?: throw InterappException.BadRequest()
            // A missing PendingIntent or ResultReceiver extra reads as null and is turned into
            // BadRequest like the string tokens.
            val pendingIntent = intent.getParcelableExtra<PendingIntent>(PENDING_INTENT)
                ?: throw InterappException.BadRequest()
            val resultReceiver = intent.getParcelableExtra<ResultReceiver>(RESULT_RECEIVER)
                ?: throw InterappException.BadRequest()

            return CompleteAuthorizationRequest(
                completeAuthorizationRequestToken,
                responseCodeToken,
                pendingIntent,
                resultReceiver
            )
        }
    }
}
