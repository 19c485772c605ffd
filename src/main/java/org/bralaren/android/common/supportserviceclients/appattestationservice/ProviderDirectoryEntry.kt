package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date
import com.squareup.moshi.JsonClass

/**
 * Nullable properties may be absent or null in JSON; the rest, including cert_pins and the three
 * non-null Dates, must be present. is_public_client being nullable keeps "absent" distinct from
 * false. Moshi has no built-in Date adapter, so one must be supplied to the Moshi instance.
 */
@JsonClass(generateAdapter = true)
data class ProviderDirectoryEntry(
        val identifier: String,
        val name: String,
        val description: String?,
        val logo_uri: String?,
        val client_id: String,
        val base_uri: String,
        val scope: String,
        val provider_type: String,
        val privacy_policy_uri: String?,
        val consent_message: String,
        val disclaimer_title: String?,
        val disclaimer_text: String?,
        val created_date_time: Date,
        val modified_date_time: Date,
        val visible: Boolean,
        val authentication_allowed: Boolean,
        val deactivated: Boolean,
        val clear_data: Boolean,
        val invalidate_before_date: Date?,
        val clear_data_before_date: Date?,
        val enforce_cert_pinning: Boolean,
        val cert_pins: List<ProviderCertPin>,
        val is_public_client: Boolean?,
        val passive_min_refresh_interval_seconds: Long,
        val active_min_refresh_interval_seconds: Long
)
