/*
 * Decodes a ContinueServiceAuthResponse but delivers only its service auth token as a String to
 * the coroutine. The injected Moshi decides how the response object is read.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient.ContinueServiceAuthResponse

import okhttp3.Response
import okhttp3.ResponseBody

class ContinueServiceAuthCallback internal constructor(private val moshi: Moshi, ownerContinuation: Continuation<*>, continuation: Continuation<String>): ServiceCallback<String>(continuation) {

    override fun describeResponse(response: Response): String {
        return "Could not serialize ContinueServiceAuthResponse"
    }

    /**
     * The safe call returns null when the body is JSON null instead of throwing. A null
     * serviceAuthToken is passed on as null too.
     */
    override fun parseBody(body: ResponseBody) = moshi
        .adapter(ContinueServiceAuthResponse::class.java)
        .fromJson(body.string())?.serviceAuthToken

}
