/*
 * Decodes an HTTP response body into one page of AppInfoEntry results and resumes the waiting
 * coroutine through ServiceCallback. parseBody builds a Moshi instance with adapters for RFC 3339
 * dates, ApplicationState and AppInfoEntry, then reads the whole body as an
 * AppInfoPaginatedResponseBundle.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date

import kotlin.coroutines.Continuation

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import org.bralaren.android.common.supportserviceclients.PaginatedResponseBundle
import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

class AppInfoEntryBundleCallback internal constructor(ownerContinuation: Continuation<PaginatedResponseBundle<AppInfoEntry>>, continuation: Continuation<PaginatedResponseBundle<AppInfoEntry>>): ServiceCallback<PaginatedResponseBundle<AppInfoEntry>>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize ProviderPaginatedResponseBundle"
    }

    /**
     * This return type may be narrower than the callback's PaginatedResponseBundle<AppInfoEntry>
     * only because the override must return a subtype of it.
     */
    override fun parseBody(body: ResponseBody): AppAttestationServiceClient.AppInfoPaginatedResponseBundle? {
        // A new Moshi is built on every call. nullSafe() makes a JSON null date decode to a null
        // Date instead of failing.
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .add(ApplicationState.Adapter())
            .add(AppInfoEntryAdapterFactory)
            .build()

        // body.string() loads the entire body into memory. A JSON literal null decodes to null.
        return moshi.adapter(AppAttestationServiceClient.AppInfoPaginatedResponseBundle::class.java).fromJson(body.string())
    }
}
