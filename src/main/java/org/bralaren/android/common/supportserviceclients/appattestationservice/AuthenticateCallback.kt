/*
 * Decodes the authentication reply into an APIAuthState and resumes the waiting coroutine through
 * ServiceCallback. It uses the Moshi instance supplied by the caller, so the caller decides which
 * adapters are available.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient.APIAuthState

import okhttp3.Response
import okhttp3.ResponseBody

class AuthenticateCallback internal constructor(private val moshi: Moshi, ownerContinuation: Continuation<*>, continuation: Continuation<APIAuthState>) : ServiceCallback<APIAuthState>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize AuthenticationResponse"
    }


    /**
     * Reads the full body as a string. A JSON null body decodes to null.
     */
    override fun parseBody(body: ResponseBody) = moshi
        .adapter(APIAuthState::class.java)
        .fromJson(body.string())
}
