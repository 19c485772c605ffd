/*
 * Decodes an IdentityTokenResponse but delivers only its identity token String to the coroutine.
 * It uses the injected Moshi, so the caller's adapter setup applies.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient.IdentityTokenResponse

import okhttp3.Response
import okhttp3.ResponseBody

class IdentityTokenCallback internal constructor(private val moshi: Moshi, ownerContinuation: Continuation<*>, continuation: Continuation<String>): ServiceCallback<String>(continuation) {

    override fun describeResponse(response: Response): String {
        return "Could not serialize ContinueServiceAuthResponse"
    }

    /**
     * If the body is JSON null, the safe call gives null. A null identityToken field also passes
     * through as null.
     */
    override fun parseBody(body: ResponseBody) = moshi
        .adapter(IdentityTokenResponse::class.java)
        .fromJson(body.string())?.identityToken

}
