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
        val logoUri: String?,
        val clientId: String,
        val baseUri: String,
        val scope: String,
        val providerType: String,
        val privacyPolicyUri: String?,
        val consentMessage: String,
        val disclaimerTitle: String?,
        val disclaimerText: String?,
        val createdDateTime: Date,
        val modifiedDateTime: Date,
        val isVisible: Boolean,
        val isAuthenticationAllowed: Boolean,
        val isDeactivated: Boolean,
        val isClearData: Boolean,
        val invalidateBeforeDate: Date?,
        val clearDataBeforeDate: Date?,
        val isEnforceCertPinning: Boolean,
        val certPins: List<ProviderCertPin>,
        val isPublicClient: Boolean?,
        val passiveMinRefreshIntervalSeconds: Long,
        val activeMinRefreshIntervalSeconds: Long
)
