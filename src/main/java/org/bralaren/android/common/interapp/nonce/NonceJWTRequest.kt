package org.bralaren.android.common.interapp.nonce

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

/**
 * Request for a nonce JWT, identified by the [android.content.Intent] action [action].
 *
 * The [Intent] carries a [ResultReceiver] in the "RESULT_RECEIVER" extra and the client app's
 * [PendingIntent] in the "CLIENT_APP_ID_PENDING_INTENT" extra.
 *
 */
data class NonceJWTRequest(val resultReceiver: ResultReceiver, val pendingIntent: PendingIntent) {

    companion object {
        val action = InterappAction.NONCE_REQUEST

        /**
         * Every failure, whether wrong action or missing extra, throws the same BadRequest, so
         * callers can't tell which check failed.
         */
        @Throws(InterappException.BadRequest::class)
        fun fromIntent(intent: Intent): NonceJWTRequest {
            // Intents sent for other actions are rejected before any extra is read.
            if (intent.action != action.actionString) {
                throw InterappException.BadRequest()
            }

            // Extras are read by fixed key names, so the sender must use exactly these keys.
            val resultReceiver: ResultReceiver? =
                intent.getParcelableExtra("RESULT_RECEIVER")

            if (resultReceiver == null) {
                throw InterappException.BadRequest()
            }

            val pendingIntent: PendingIntent? =
                intent.getParcelableExtra("CLIENT_APP_ID_PENDING_INTENT")
            if (pendingIntent == null) {
                throw InterappException.BadRequest()
            }

            return NonceJWTRequest(
                resultReceiver = resultReceiver,
                pendingIntent = pendingIntent
            )
        }
    }
}
