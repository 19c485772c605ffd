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
    packageName = package_name,
    organizationName = organization,
    usageDescription = usage_description,
    redirectUris = redirect_uris,
    createdDate = created_date_time,
    modifiedDate = modified_date_time,
    state = state,
    permissionScopes = permission_scopes,
    preferredProviderIds = preferred_providers?.mapNotNull {
        // The constructor never yields null, so mapNotNull keeps every provider. A null list stays
        // null instead of becoming empty.
        Identifier.parse<DataProvider>(it.identifier)
    },
    isEnabledForSeamlessOnboarding = enabled_for_seamless_interapp_onboarding ?: false,
    allowedRequestProviderRefresh = allowed_request_provider_refresh
)
