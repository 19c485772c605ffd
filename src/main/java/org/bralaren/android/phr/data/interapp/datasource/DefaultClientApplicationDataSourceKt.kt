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
    identifier = Identifier<ClientApplication>(uuid),
    name = name,
    packageName = packageName,
    organization = organization,
    usageDescription = usageDescription,
    redirectUris = redirectUris,
    createdDateTime = createdDateTime,
    modifiedDateTime = modifiedDateTime,
    state = state,
    permissionScopes = permissionScopes,
    preferredProviders = preferredProviders?.mapNotNull {
        // The constructor never yields null, so mapNotNull keeps every provider. A null list stays
        // null instead of becoming empty.
        Identifier<DataProvider>(identifier = it.identifier)
    },
    enabledForSeamlessInterappOnboarding = enabledForSeamlessInterappOnboarding ?: false,
    allowedRequestProviderRefresh = allowedRequestProviderRefresh
)
