@file:JvmName("DefaultDataProviderRemoteDataSourceKt")

package org.bralaren.android.phr.data.dataprovider

import org.bralaren.android.common.supportserviceclients.appattestationservice.ProviderDirectoryEntry
import org.bralaren.android.common.supportserviceclients.appattestationservice.VaccineEntry
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.vaccine.Vaccine

/**
 * A field-by-field copy from the directory's snake_case fields. A new field needs mapping on both
 * sides. providerType is copied without checking it against DataProviderType.
 */
fun ProviderDirectoryEntry.convertToDataProvider(): DataProvider {
    return DataProvider(
        identifier = Identifier.parse(this.identifier),
        name = this.name,
        logoUri = this.logo_uri,
        providerTypeString = this.provider_type,
        description = this.description,
        clientId = this.client_id,
        baseURI = this.base_uri,
        scope = this.scope,
        privacyPolicyUri = this.privacy_policy_uri,
        consentMessage = this.consent_message,
        disclaimerTitle = this.disclaimer_title,
        disclaimerText = this.disclaimer_text,
        createdDate = this.created_date_time,
        modifiedDate = this.modified_date_time,
        isVisible = this.visible,
        isAuthenticationAllowed = this.authentication_allowed,
        isDeactivated = this.deactivated,
        isClearData = this.clear_data,
        invalidateBeforeDate = this.invalidate_before_date,
        clearDataBeforeDate = this.clear_data_before_date,
        isEnforceCertPinning = this.enforce_cert_pinning,
        certPins = this.cert_pins,
        //Entries without the flag are treated as public clients
        isPublicClient = this.is_public_client ?: true,
        minActiveAllowedRefreshIntervalSeconds = this.active_min_refresh_interval_seconds,
        minPassiveAllowedRefreshIntervalSeconds = this.passive_min_refresh_interval_seconds
    )
}

/**
 * A directory vaccine entry as a vaccine_table row. The table is replaced on every sync, so each
 * row gets a fresh identifier; lookups go by CVX code.
 */
fun VaccineEntry.toVaccine(): Vaccine {
    return Vaccine(
        identifier = Identifier.createRandom(),
        cvxCode = this.cvx_code,
        manufacturer = this.manufacturer_name,
        vaccineGroup = this.vaccine_group_name,
        shortDescription = this.cvx_short_description,
        customDescription = this.commonhealth_description
    )
}
