/*
 * Unpacks a single-authorization request from an Android Intent. fromIntent first requires the
 * intent's action to equal the SINGLE_AUTHORIZATION_REQUEST action string. It then reads seven
 * required extras and throws BadRequest for the first one found missing. The result holds the two
 * JWT strings as raw, unverified text, the caller's package, a ResultReceiver for replying, and
 * the caller's display name and icon.
 */
package org.bralaren.android.common.interapp.singleauthorization

import android.content.Intent
import android.graphics.Bitmap
import android.os.ResultReceiver

import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

data class SingleAuthorizationRequest(
    val identifier: String,
    val singleAuthorizationRequestJWT: String,
    val nonceJWT: String,
    val creatorPackage: String,
    val resultReceiver: ResultReceiver,
    val appName: String,
    val appIcon: Bitmap,
) {
    companion object {
        val action = InterappAction.SINGLE_AUTHORIZATION_REQUEST

        @Throws(InterappException.BadRequest::class)
        fun fromIntent(intent: Intent): SingleAuthorizationRequest {

            // A null action also fails this check, so an intent without an action is rejected
            // before any extra is read.
            if (intent.action != action.actionString) {
                throw InterappException.BadRequest("No actionString")
            }

            // Extras are checked in this order, so when several are missing only the first missing
            // one is reported.
            val identifier = intent.getStringExtra("AUTHORIZATION_IDENTIFIER") ?: throw InterappException.BadRequest("No EXTRA_AUTHORIZATION_IDENTIFIER")
            val nonceJwt = intent.getStringExtra("NONCE_JWT") ?: throw InterappException.BadRequest("No EXTRA_NONCE_JWT")

            // The token is only stored here; nothing in this method parses or checks its
            // signature.
            val authRequestJwt = intent.getStringExtra("AUTH_REQUEST_JWT")
                ?: throw InterappException.BadRequest("No EXTRA_SINGLE_AUTHORIZATION_REQUEST_JWT")

            val creatorPackage = intent.getStringExtra("CREATOR_PACKAGE") ?: throw InterappException.BadRequest("No EXTRA_CLIENT_CREATOR_PACKAGE")
            // A missing receiver or icon is rejected the same way as a missing string extra.
            val resultReceiver = intent.getParcelableExtra<ResultReceiver>("RESULT_RECEIVER") ?: throw InterappException.BadRequest("No EXTRA_RESULT_RECEIVER")
            val appName =
                intent.getStringExtra("APP_NAME") ?: throw InterappException.BadRequest("No EXTRA_APP_NAME")
            val appIcon: Bitmap =
                intent.getParcelableExtra("APP_ICON") ?: throw InterappException.BadRequest("No EXTRA_APP_ICON")

            return SingleAuthorizationRequest(
               identifier = identifier,
               singleAuthorizationRequestJWT = authRequestJwt,
               nonceJWT = nonceJwt,
               creatorPackage = creatorPackage,
               resultReceiver = resultReceiver,
               appName = appName,
               appIcon = appIcon
            )
        }
    }
}
