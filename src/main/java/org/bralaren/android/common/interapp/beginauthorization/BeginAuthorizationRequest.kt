/*
 * Unpacks the extras of a begin-authorization Intent into a BeginAuthorizationRequest. The action
 * is checked first, then four JWT strings, a PendingIntent and a ResultReceiver are read. Every
 * extra except CONNECTION_JWT is required, and a missing one throws BadRequest. The JWTs are only
 * checked for presence here and are passed on as raw, unverified strings.
 */
package org.bralaren.android.common.interapp.beginauthorization

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

data class BeginAuthorizationRequest(
    val connectionRequestJWT: String,
    val existingConnectionJWT: String?,
    val nonceJWT: String,
    val authRequestJWT: String,
    val pendingIntent: PendingIntent,
    val resultReceiver: ResultReceiver
) {
    companion object {
        /**
         * This is the action string that fromIntent compares against; an Intent with any other
         * action is rejected before any extra is read.
         */
        val action: InterappAction = InterappAction.BEGIN_AUTHORIZATION_REQUEST

        @Throws(InterappException.BadRequest::class)
        fun fromIntent(intent: Intent): BeginAuthorizationRequest {
            // A null action also fails this comparison and is rejected.
            if (intent.action != action.actionString) {
                throw InterappException.BadRequest()
            }

            // get connection request
            val connectionRequestJWT = intent.getStringExtra("CONNECTION_REQUEST_JWT") ?:
            throw InterappException.BadRequest()

            // optionally get existing connection if present
            val existingConnectionJWT = intent.getStringExtra("CONNECTION_JWT")

            // get nonce
            val nonceJWT = intent.getStringExtra("NONCE_JWT") ?: throw InterappException.BadRequest()

            // get authorization request
            val authRequestJWT = intent.getStringExtra("AUTH_REQUEST_JWT") ?:
            throw InterappException.BadRequest()

            // get client pending intent & result receiver
            val pendingIntent = intent
                .getParcelableExtra<PendingIntent?>("CLIENT_APP_ID_PENDING_INTENT")
                ?: throw InterappException.BadRequest()

            // The ResultReceiver is required like the JWTs, and a request without it is rejected
            // with BadRequest.
            val resultReceiver = intent
                .getParcelableExtra<ResultReceiver?>("RESULT_RECEIVER")
                ?: throw InterappException.BadRequest()

            return BeginAuthorizationRequest(
                connectionRequestJWT = connectionRequestJWT,
                existingConnectionJWT = existingConnectionJWT,
                nonceJWT = nonceJWT,
                authRequestJWT = authRequestJWT,
                pendingIntent = pendingIntent,
                resultReceiver = resultReceiver
            )
        }
    }
}
