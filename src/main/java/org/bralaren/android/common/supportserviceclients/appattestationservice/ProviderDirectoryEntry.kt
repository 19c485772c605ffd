/*
 * Describes one provider entry as a data class that both Moshi and kotlinx.serialization can
 * convert. For kotlinx, the @SerialName annotations set the snake_case JSON keys. The three Date
 * fields go through ISO8601DateSerializer. certPins is decoded as a list of the @Serializable
 * ProviderCertPin.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date
import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bralaren.android.common.util.ISO8601DateSerializer

/**
 * Non-null properties such as clientId, createdDateTime and certPins have no defaults, so kotlinx
 * decoding fails when their keys are absent or null. Nullable ones such as logoUri,
 * isPublicClient, invalidateBeforeDate and clearDataBeforeDate accept null. The two refresh
 * intervals are Long values whose names give their unit as seconds.
 */
@JsonClass(generateAdapter = true)
@Serializable
data class ProviderDirectoryEntry(
        val identifier: String,
        val name: String,
        val description: String?,
        @SerialName("logo_uri")
        val logoUri: String?,
        @SerialName("client_id")
        val clientId: String,
        @SerialName("base_uri")
        val baseUri: String,
        val scope: String,
        @SerialName("provider_type")
        val providerType: String,
        @SerialName("privacy_policy_uri")
        val privacyPolicyUri: String?,
        @SerialName("consent_message")
        val consentMessage: String,
        @SerialName("disclaimer_title")
        val disclaimerTitle: String?,
        @SerialName("disclaimer_text")
        val disclaimerText: String?,
        @SerialName("created_date_time")
        @Serializable(with = ISO8601DateSerializer::class)
        val createdDateTime: Date,
        @SerialName("modified_date_time")
        @Serializable(with = ISO8601DateSerializer::class)
        val modifiedDateTime: Date,
        @SerialName("visible")
        val isVisible: Boolean,
        @SerialName("authentication_allowed")
        val isAuthenticationAllowed: Boolean,
        @SerialName("deactivated")
        val isDeactivated: Boolean,
        @SerialName("clear_data")
        val isClearData: Boolean,
        @SerialName("invalidate_before_date")
        @Serializable(with = ISO8601DateSerializer::class)
        val invalidateBeforeDate: Date?,
        @SerialName("clear_data_before_date")
        @Serializable(with = ISO8601DateSerializer::class)
        val clearDataBeforeDate: Date?,
        @SerialName("enforce_cert_pinning")
        val isEnforceCertPinning: Boolean,
        @SerialName("cert_pins")
        val certPins: List<ProviderCertPin>,
        @SerialName("is_public_client")
        val isPublicClient: Boolean?,
        @SerialName("passive_min_refresh_interval_seconds")
        val passiveMinRefreshIntervalSeconds: Long,
        @SerialName("active_min_refresh_interval_seconds")
        val activeMinRefreshIntervalSeconds: Long
)
