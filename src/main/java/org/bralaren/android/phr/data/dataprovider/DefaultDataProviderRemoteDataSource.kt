/*
 * Fetches data provider information from AppAttestationServiceClient. Identifiers are sent as
 * their toString, and directory entries and sites are mapped into app types with
 * convertToDataProvider and toSiteListEntry. Nothing is caught here, so client failures reach the
 * caller.
 */
package org.bralaren.android.phr.data.dataprovider

import java.util.Date
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.common.supportserviceclients.appattestationservice.DataProviderClientSecret
import org.bralaren.android.phr.data.Identifier

class DefaultDataProviderRemoteDataSource(
    private val appAttestationServiceClient: AppAttestationServiceClient
): DataProviderRemoteDataSource {

    override suspend fun fetchClientSecret(
        identifier: Identifier<DataProvider>
    ): DataProviderClientSecret? {
        return appAttestationServiceClient.fetchDataProviderClientSecret(identifier = identifier.toString())
    }

    /**
     * A null date is passed through to the client as is.
     */
    override suspend fun fetchProvidersSince(
        date: Date?
    ): List<DataProvider> {
        return appAttestationServiceClient.fetchDataProviders(date = date).map {
            it.convertToDataProvider()
        }
    }

    /**
     * Always asks for the full site list by passing a null date.
     */
    override suspend fun fetchSites(): List<SiteListEntry> =
        appAttestationServiceClient.fetchSites(date = null).map { it.toSiteListEntry() }

    /**
     * Returns the invitation's allowed gateway ids as raw strings, unparsed.
     */
    override suspend fun fetchInvitedProviderIds(invitationCode: String): List<String> =
        appAttestationServiceClient.fetchInvitationCode(invitationCode).allowed_gateway_ids

    /**
     * Not an interface override, and the result is non-null, unlike fetchClientSecret.
     */
    suspend fun fetchProvider(
        identifier: Identifier<DataProvider>
    ): DataProvider {
        return appAttestationServiceClient.fetchDataProvider(identifier = identifier.toString()).convertToDataProvider()
    }

}
