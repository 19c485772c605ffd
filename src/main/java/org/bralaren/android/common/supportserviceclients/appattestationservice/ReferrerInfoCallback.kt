/*
 * Decodes the response body into a ReferrerInfo and resumes the waiting coroutine through
 * ServiceCallback. The injected Moshi supplies whatever adapters ReferrerInfo needs.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class ReferrerInfoCallback internal constructor(private val moshi: Moshi, ownerContinuation: Continuation<*>, continuation: Continuation<ReferrerInfo>): ServiceCallback<ReferrerInfo>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize ReferrerInfo response"
    }

    /**
     * body.string() consumes the whole body. A JSON null yields null.
     */
    override fun parseBody(body: ResponseBody) = moshi.adapter(ReferrerInfo::class.java).fromJson(body.string())
}
