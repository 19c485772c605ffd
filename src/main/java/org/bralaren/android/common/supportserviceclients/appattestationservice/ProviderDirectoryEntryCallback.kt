/*
 * Decodes a single ProviderDirectoryEntry from a response body and resumes the coroutine through
 * ServiceCallback. Its per-call Moshi registers only the RFC 3339 date adapter. Unlike the bundle
 * callbacks, it adds neither ApplicationState nor a custom entry factory.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class ProviderDirectoryEntryCallback internal constructor(ownerContinuation: Continuation<*>, continuation: Continuation<ProviderDirectoryEntry>): ServiceCallback<ProviderDirectoryEntry>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize ProviderPaginatedResponseBundle"
    }

    override fun parseBody(body: ResponseBody): ProviderDirectoryEntry? {
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()

        // The whole body is read as text. A JSON null body decodes to null.
        return moshi.adapter(ProviderDirectoryEntry::class.java).fromJson(body.string())
    }
}
