/*
 * Parses an HTTP response body into an APIAuthState with Moshi, as the ServiceCallback hook for a
 * continuation that expects an auth state.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class RefreshAuthStateCallback(
    private val moshi: Moshi,
    continuation: Continuation<AppAttestationServiceClient.APIAuthState?>,
) : ServiceCallback<AppAttestationServiceClient.APIAuthState>(continuation) {

    /**
     * Reads straight from the body's stream; JSON that lacks either token makes fromJson throw
     * JsonDataException instead of returning a value.
     */
    override fun parseBody(body: ResponseBody): AppAttestationServiceClient.APIAuthState? =
        moshi.adapter(
            AppAttestationServiceClient.APIAuthState::class.java
        ).fromJson(body.source())

    /**
     * The same fixed message is used whatever the response held.
     */
    override fun describeResponse(response: Response): String =
        "Could not serialize APIAuthState"
}
