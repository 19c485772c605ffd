/*
 * Builds ClientApplication values from app attestation service entries, either all entries created
 * since a date or one entry by identifier. Each entry is converted with
 * convertToClientApplication.
 */
package org.bralaren.android.phr.data.interapp.datasource

import java.util.Date
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppInfoEntry
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.ClientApplication

class DefaultClientApplicationDataSource(
    private val appAttestationServiceClient: AppAttestationServiceClient
): ClientApplicationDataSource {
    override suspend fun getCreatedSince(createdSince: Date): List<ClientApplication> {
        return appAttestationServiceClient
            .fetchAppInfoEntries(createdSince)
            .map(AppInfoEntry::convertToClientApplication)
    }

    /**
     * The identifier is sent to the service in its string form. Unlike getCreatedSince, this
     * method is not an override of ClientApplicationDataSource.
     */
    suspend fun getClientApplication(identifier: Identifier<ClientApplication>): ClientApplication {
        return appAttestationServiceClient
            .fetchAppInfoEntry(identifier.toString())
            .convertToClientApplication()
    }
}
