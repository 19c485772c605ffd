/*
 * Decodes the nonce reply into a FetchNonceResponse and hands it to the coroutine through
 * ServiceCallback. The Moshi instance comes from the constructor, so its registered adapters
 * govern the decoding.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient.FetchNonceResponse

import okhttp3.Response
import okhttp3.ResponseBody

class FetchNonceCallback internal constructor(private val moshi: Moshi, ownerContinuation: Continuation<*>, continuation: Continuation<FetchNonceResponse>): ServiceCallback<FetchNonceResponse>(continuation) {

    override fun describeResponse(response: Response): String {
        return "Could not serialize FetchNonceResponse"
    }

    /**
     * body.string() consumes the whole body. A JSON null body yields null.
     */
    override fun parseBody(body: ResponseBody) = moshi
        .adapter(FetchNonceResponse::class.java)
        .fromJson(body.string())
}
