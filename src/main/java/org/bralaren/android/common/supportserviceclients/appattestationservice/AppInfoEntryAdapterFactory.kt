/*
 * Makes Moshi decode AppInfoEntry with AppInfoEntryJsonAdapter. For any other type it returns
 * null, so Moshi tries its remaining factories and built-in adapters.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.lang.reflect.Type

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal object AppInfoEntryAdapterFactory: JsonAdapter.Factory {

    override fun create(
		type: Type,
		static: MutableSet<out Annotation>,
		moshi: Moshi
	): JsonAdapter<*>? =
		if (type == AppInfoEntry::class.java) {
			AppInfoEntryJsonAdapter(moshi)
		} else {
			null
		}
}
