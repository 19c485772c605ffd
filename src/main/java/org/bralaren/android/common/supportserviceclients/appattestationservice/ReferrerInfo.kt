/*
 * Holds an optional provider_id, read and written as JSON by ReferrerInfoJsonAdapter.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferrerInfo(
    val provider_id: String?
)
