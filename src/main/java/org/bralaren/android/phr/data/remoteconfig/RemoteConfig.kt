package org.bralaren.android.phr.data.remoteconfig

import com.squareup.moshi.JsonClass
import org.bralaren.android.phr.data.SemanticVersion
import org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim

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
    val isInterappSharingDisabled : Boolean?,
    /** The iHealth API's sc/sv values; null until a config carries them. */
    val additionalConfig: IHealthShim.IHealthAdditionalConfigValues? = null
)
