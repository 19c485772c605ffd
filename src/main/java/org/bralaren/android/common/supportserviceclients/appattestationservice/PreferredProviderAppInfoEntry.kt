/*
 * Wraps one identifier string for JSON conversion through a Moshi adapter.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreferredProviderAppInfoEntry(
        val identifier: String
)
