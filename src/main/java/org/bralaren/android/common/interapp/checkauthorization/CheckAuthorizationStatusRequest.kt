/*
 * Holds the four extras of a check-authorization-status intent and builds them from that intent.
 * Neither JWT is checked here: CheckAuthorizationStatusRequestJWT.build is what verifies and
 * decrypts a request JWT. The ResultReceiver is where the answer or the error is sent.
 */
package org.bralaren.android.common.interapp.checkauthorization

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

/**
 * Asks whether an existing connection still covers the scope in the signed request JWT. fromIntent
 * checks only that every extra is present.
 */
data class CheckAuthorizationStatusRequest(
    val connectionJwt: String,
    val requestJwt: String,
    val pendingIntent: PendingIntent,
    val resultReceiver: ResultReceiver
) {
    companion object {
        val action = InterappAction.CHECK_AUTHORIZATION_STATUS_REQUEST

        @Throws(InterappException.BadRequest::class)
        fun fromIntent(intent: Intent): CheckAuthorizationStatusRequest {
            // The action is compared first, so an intent for another action fails before any extra
            // is read.
            if (intent.action != action.actionString) throw InterappException.BadRequest()

            val connectionJwt = intent.getStringExtra("CONNECTION_JWT")
                ?: throw InterappException.BadRequest()
            val requestJwt = intent.getStringExtra("CHECK_AUTHORIZATION_STATUS_REQUEST_JWT")
                ?: throw InterappException.BadRequest()
            val pendingIntent = intent.getParcelableExtra<PendingIntent>("CLIENT_APP_ID_PENDING_INTENT")
                ?: throw InterappException.BadRequest()
            // Any missing extra throws BadRequest without a message, so the error returned to the
            // caller does not say which extra was absent.
            val resultReceiver = intent.getParcelableExtra<ResultReceiver>("RESULT_RECEIVER")
                ?: throw InterappException.BadRequest()

            return CheckAuthorizationStatusRequest(connectionJwt, requestJwt, pendingIntent, resultReceiver)
        }
    }
}
