/*
 * Parses an HTTP response body as VerifyResponse and hands back only its is_valid flag, as the
 * ServiceCallback hook for a Boolean continuation.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class VerifyCallback(
    private val moshi: Moshi,
    continuation: Continuation<Boolean?>
) : ServiceCallback<Boolean?>(continuation) {

    /**
     * The safe call yields null when fromJson returns null, so the result can be null as well as
     * true or false.
     */
    override fun parseBody(body: ResponseBody): Boolean? =
        moshi.adapter(
            AppAttestationServiceClient.VerifyResponse::class.java
        ).fromJson(body.source())?.is_valid

    override fun describeResponse(response: Response): String =
        "Could not serialize VerifyResponse"
}
