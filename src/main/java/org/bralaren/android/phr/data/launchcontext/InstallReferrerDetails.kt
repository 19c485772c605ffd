/*
 * Holds four install referrer values with timestamps in seconds, mapped to JSON through Moshi.
 */
package org.bralaren.android.phr.data.launchcontext

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstallReferrerDetails(
    val referrerUrl: String,
    val googlePlayInstantParam: Boolean,
    val installBeginTimestampSeconds: Long,
    val referrerClickTimestampSeconds: Long,
)
