/*
 * Turns an incoming Intent into a close-connection request. fromIntent accepts it only when its
 * action matches CLOSE_CONNECTION_REQUEST and all four extras are present: the two JWTs as
 * strings, plus the PendingIntent and the ResultReceiver as parcelables.
 */
package org.bralaren.android.common.interapp.connection.closeconnection

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

data class CloseConnectionRequest(
    val nonceJWT: String,
    val connectionJWT: String,
    val pendingIntent: PendingIntent,
    val responseReceiver: ResultReceiver,
) {

    companion object {
        val action = InterappAction.CLOSE_CONNECTION_REQUEST

        @Throws(InterappException.BadRequest::class)
        fun fromIntent(intent: Intent): CloseConnectionRequest {
            // Any other action, or any missing extra below, ends in BadRequest, so a returned
            // object always has every field set.
            if (intent.action != action.actionString) throw InterappException.BadRequest()
            return CloseConnectionRequest(
                connectionJWT = intent.getStringExtra("CONNECTION_JWT")
                    ?: throw InterappException.BadRequest(),
                nonceJWT = intent.getStringExtra("NONCE_JWT")
                    ?: throw InterappException.BadRequest(),
                pendingIntent = intent.getParcelableExtra(
                    "CLIENT_APP_ID_PENDING_INTENT"
                ) ?: throw InterappException.BadRequest(),
                responseReceiver = intent.getParcelableExtra(
                    "RESULT_RECEIVER"
                ) ?: throw InterappException.BadRequest(),
            )
        }
    }
}
