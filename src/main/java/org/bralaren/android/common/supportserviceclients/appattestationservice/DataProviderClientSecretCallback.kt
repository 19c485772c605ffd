/*
 * Decodes a DataProviderClientSecret from the response body for the waiting coroutine. It builds
 * its own Moshi on each parse and registers no custom adapters, so only Moshi's default handling
 * applies.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class DataProviderClientSecretCallback internal constructor(ownerContinuation: Continuation<*>, continuation: Continuation<DataProviderClientSecret>): ServiceCallback<DataProviderClientSecret>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize ProviderClientSecret"
    }

    override fun parseBody(body: ResponseBody): DataProviderClientSecret? {
        val moshi = Moshi.Builder()
            .build()

        // Reads the entire body as text. JSON null yields null.
        return moshi.adapter(DataProviderClientSecret::class.java).fromJson(body.string())
    }
}
