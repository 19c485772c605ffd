/*
 * Decodes a response body into one page of ProviderDirectoryEntry results and resumes the waiting
 * coroutine through ServiceCallback. Each parseBody call builds a Moshi with RFC 3339 date,
 * ApplicationState and ProviderBundleAdapterFactory adapters, then reads the whole body as a
 * ProviderPaginatedResponseBundle.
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

class ProviderBundleCallback internal constructor(ownerContinuation: Continuation<PaginatedResponseBundle<ProviderDirectoryEntry>>, continuation: Continuation<PaginatedResponseBundle<ProviderDirectoryEntry>>): ServiceCallback<PaginatedResponseBundle<ProviderDirectoryEntry>>(continuation) {
    override fun describeResponse(response: Response): String {
        return "Could not serialize ProviderPaginatedResponseBundle"
    }

    /**
     * This narrower return type compiles only if ProviderPaginatedResponseBundle is a subtype of
     * PaginatedResponseBundle<ProviderDirectoryEntry>.
     */
    override fun parseBody(body: ResponseBody): AppAttestationServiceClient.ProviderPaginatedResponseBundle? {
        // A new Moshi is built on every call. nullSafe() lets a JSON null date decode to a null
        // Date.
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .add(ApplicationState.Adapter())
            .add(ProviderBundleAdapterFactory)
            .build()

        // Loads the whole body into memory. A JSON null decodes to null.
        return moshi.adapter(AppAttestationServiceClient.ProviderPaginatedResponseBundle::class.java).fromJson(body.string())
    }
}
