package org.bralaren.android.phr.data.dataprovider

import java.util.Date
import org.bralaren.android.common.supportserviceclients.appattestationservice.DataProviderClientSecret
import org.bralaren.android.phr.data.Identifier

interface DataProviderRemoteDataSource {

    suspend fun fetchProvidersSince(date: Date?): List<DataProvider>

    /**
     * DataProvider has no secret column, so the secret is never kept in data_provider_table.
     */
    suspend fun fetchClientSecret(identifier: Identifier<DataProvider>): DataProviderClientSecret?

    /** The site directory: every site with its providers. */
    suspend fun fetchSites(): List<SiteListEntry>

    /** The provider ids an invitation code lets the user connect to. */
    suspend fun fetchInvitedProviderIds(invitationCode: String): List<String>
}
