/*
 * Adapts a prebuilt AppAuth authorization intent to the AndroidX Activity Result API. Launching
 * sends the request's own intent unchanged, and the returned intent is split into AppAuth's
 * response and exception.
 */
package org.bralaren.commonhealth.commontrust.auth

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class CommonTrustAuthorizationContract : ActivityResultContract<CommonTrustAuthorizationRequest, CommonTrustAuthorizationResponse?>() {
    override fun createIntent(context: Context, input: CommonTrustAuthorizationRequest): Intent {
        return input.authorizationIntent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): CommonTrustAuthorizationResponse?  {
        // A missing result intent yields null rather than a response with both fields empty;
        // resultCode is never consulted.
        if (intent == null) {
            return null
        }

        return CommonTrustAuthorizationResponse(
            response = AuthorizationResponse.fromIntent(intent),
            exception = AuthorizationException.fromIntent(intent)
        )
    }
}
