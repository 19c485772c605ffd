/*
 * Maps app attestation fields onto ClientApplication, renaming some fields and parsing string
 * identifiers into typed Identifier values. The uuid becomes the application identifier, and each
 * preferred provider's identifier becomes a DataProvider identifier. A null seamless-onboarding
 * flag becomes false.
 */
@file:JvmName("DefaultClientApplicationDataSourceKt")

package org.bralaren.android.phr.data.interapp.datasource

import org.bralaren.android.common.supportserviceclients.appattestationservice.AppInfoEntry
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.interapp.models.ClientApplication

/**
 * Converts an entry from the app attestation service into a [ClientApplication].
 */
fun AppInfoEntry.convertToClientApplication() = ClientApplication(
    identifier = Identifier.parse<ClientApplication>(uuid),
    name = name,
    packageName = packageName,
    organizationName = organization,
    usageDescription = usageDescription,
    redirectUris = redirectUris,
    createdDate = createdDateTime,
    modifiedDate = modifiedDateTime,
    state = state,
    permissionScopes = permissionScopes,
    preferredProviderIds = preferredProviders?.mapNotNull {
        // A null preferredProviders list stays null, and any parse result that is null is dropped
        // from the list.
        Identifier.parse<DataProvider>(it.identifier)
    },
    isEnabledForSeamlessOnboarding = enabledForSeamlessInterappOnboarding ?: false,
    allowedRequestProviderRefresh = allowedRequestProviderRefresh
)
