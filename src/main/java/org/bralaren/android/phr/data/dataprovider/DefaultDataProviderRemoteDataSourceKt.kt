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
        logoUri = this.logoUri,
        providerTypeString = this.providerType,
        description = this.description,
        clientId = this.clientId,
        baseURI = this.baseUri,
        scope = this.scope,
        privacyPolicyUri = this.privacyPolicyUri,
        consentMessage = this.consentMessage,
        disclaimerTitle = this.disclaimerTitle,
        disclaimerText = this.disclaimerText,
        createdDate = this.createdDateTime,
        modifiedDate = this.modifiedDateTime,
        isVisible = this.isVisible,
        isAuthenticationAllowed = this.isAuthenticationAllowed,
        isDeactivated = this.isDeactivated,
        isClearData = this.isClearData,
        invalidateBeforeDate = this.invalidateBeforeDate,
        clearDataBeforeDate = this.clearDataBeforeDate,
        isEnforceCertPinning = this.isEnforceCertPinning,
        certPins = this.certPins,
        //Entries without the flag are treated as public clients
        isPublicClient = this.isPublicClient ?: true,
        minActiveAllowedRefreshIntervalSeconds = this.activeMinRefreshIntervalSeconds,
        minPassiveAllowedRefreshIntervalSeconds = this.passiveMinRefreshIntervalSeconds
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
