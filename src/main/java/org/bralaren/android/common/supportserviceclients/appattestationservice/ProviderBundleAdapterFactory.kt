/*
 * Sends AppInfoEntry to AppInfoEntryJsonAdapter and returns null for every other type, so Moshi
 * falls back to other adapters. ProviderBundleCallback registers it when decoding provider pages.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.lang.reflect.Type

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal object ProviderBundleAdapterFactory: JsonAdapter.Factory {

    override fun create(type: Type, static: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (type == AppInfoEntry::class.java) {
            AppInfoEntryJsonAdapter(moshi)
        } else {
            null
        }

}
