@file:JvmName("DefaultDataProviderRemoteDataSourceKt")

package org.bralaren.android.phr.data.dataprovider

import org.bralaren.android.common.supportserviceclients.appattestationservice.ProviderDirectoryEntry
import org.bralaren.android.phr.data.Identifier

/**
 * A field-by-field copy in which several names differ, for example isClearData to shouldClearData
 * and isEnforceCertPinning to isCertificatePinningEnforced. A new field needs mapping on both
 * sides. providerType is copied without checking it against DataProviderType.
 */
fun ProviderDirectoryEntry.convertToDataProvider(): DataProvider {
    return DataProvider(
        identifier = Identifier.create(this.identifier),
        name = this.name,
        brandLogoUri = this.logoUri,
        dataProviderType = this.providerType,
        brandDescription = this.description,
        oAuthClientId = this.clientId,
        oAuthBaseUri = this.baseUri,
        oAuthScope = this.scope,
        privacyPolicyUri = this.privacyPolicyUri,
        consentMessageString = this.consentMessage,
        disclaimerTitle = this.disclaimerTitle,
        disclaimerMessageString = this.disclaimerText,
        createdDateTime = this.createdDateTime,
        modifiedDateTime = this.modifiedDateTime,
        isVisible = this.isVisible,
        allowsAuthentication = this.isAuthenticationAllowed,
        isDeactivated = this.isDeactivated,
        shouldClearData = this.isClearData,
        invalidateBeforeDate = this.invalidateBeforeDate,
        clearDataBeforeDate = this.clearDataBeforeDate,
        isCertificatePinningEnforced = this.isEnforceCertPinning,
        certificatePins = this.certPins,
        //Entries without the flag are treated as public clients
        isPublicOAuthClient = this.isPublicClient ?: true,
        activeMinimumRefreshIntervalSeconds = this.activeMinRefreshIntervalSeconds,
        passiveMinimumRefreshIntervalSeconds = this.passiveMinRefreshIntervalSeconds
    )
}
