/*
 * Decodes one AppInfoEntry from a response body and resumes the coroutine through ServiceCallback.
 * No AppInfoEntry factory is registered here, so Moshi picks the entry's adapter itself, with the
 * RFC 3339 date and ApplicationState adapters in scope for its fields.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class AppInfoEntryCallback internal constructor(ownerContinuation: Continuation<*>, continuation: Continuation<AppInfoEntry>): ServiceCallback<AppInfoEntry>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize AppInfoEntry"
    }

    override fun parseBody(body: ResponseBody): AppInfoEntry? {
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .add(ApplicationState.Adapter())
            .build()

        // The whole body is read as text. A JSON null body yields null rather than an entry.
        return moshi.adapter(AppInfoEntry::class.java).fromJson(body.string())
    }
}
