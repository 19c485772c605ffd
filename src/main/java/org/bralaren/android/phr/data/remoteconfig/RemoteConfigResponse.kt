/*
 * Holds the remote configuration read as JSON: minimum app and SDK versions, NTP server settings,
 * an inter-app sharing flag and two nested config objects.
 */
package org.bralaren.android.phr.data.remoteconfig

import com.squareup.moshi.JsonClass
import org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim

/**
 * Every field is nullable, so JSON that lacks any key still builds an instance; the two nested
 * configs also default to null.
 */
@JsonClass(generateAdapter = true)
data class RemoteConfigResponse(
    val android_min_app_version: String?,
    val android_min_sdk_version: String?,
    val ntp_server_pool_host: String?,
    val ntp_server_retry_count: Int?,
    val fallback_ntp_server_host_pool: String?,
    val is_interapp_sharing_disabled: Boolean?,
    val additional_config: IHealthShim.IHealthAdditionalConfigValues? = null,
    val samsung_cert_config: org.bralaren.android.phr.data.wallet.samsungapi.SamsungCertConfig? = null,
)
