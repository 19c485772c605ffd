/*
 * Turns the attestation-completion reply into a CompleteAttestationResponse for the coroutine
 * behind the continuation. Decoding uses the injected Moshi instead of building one, so adapter
 * setup belongs to whoever constructs this callback.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient.CompleteAttestationResponse

import okhttp3.Response
import okhttp3.ResponseBody

class CompleteAttestationCallback internal constructor(private val moshi: Moshi, ownerContinuation: Continuation<*>, continuation: Continuation<CompleteAttestationResponse>) : ServiceCallback<CompleteAttestationResponse>(continuation) {

    override fun describeResponse(response: Response): String {
        return "Could not serialize CompleteAttestationResponse"
    }

    /**
     * The whole body is consumed as text. A literal JSON null produces null.
     */
    override fun parseBody(body: ResponseBody) = moshi
        .adapter(CompleteAttestationResponse::class.java)
        .fromJson(body.string())
}
