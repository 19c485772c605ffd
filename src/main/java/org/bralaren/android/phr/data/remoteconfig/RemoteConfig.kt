package org.bralaren.android.phr.data.remoteconfig

import com.squareup.moshi.JsonClass
import org.bralaren.android.phr.data.SemanticVersion

/**
 * Every field is nullable, so a key missing from stored or fetched JSON becomes null instead of
 * failing.
 */
@JsonClass(generateAdapter = true)
data class RemoteConfig(
    val minAppVersion: SemanticVersion?,
    val minSdkVersion: SemanticVersion?,
    val ntpServerHostPool: String?,
    val fallbackNtpServerHostPool: String?,
    val ntpServerRetryCount: Int?,
    val isInterappSharingDisabled : Boolean?
)
