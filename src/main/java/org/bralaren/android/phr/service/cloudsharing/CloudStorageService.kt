/*
 * What the cloud storage authorization worker does with the stored connections: registers the user
 * with the partner's storage service for a connection that needs it, checks that an active
 * connection's access is still accepted, and records the connection's new state.
 */
package org.bralaren.android.phr.service.cloudsharing

import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent
import org.bralaren.android.phr.data.cloudsharing.repository.CloudStorageRepository

class CloudStorageService(
    private val cloudStorageRepository: CloudStorageRepository,
    private val cloudConnectionDao: CloudConnectionDao,
) {
    /**
     * Every stored connection with the consent it was made under; a connection whose consent is
     * gone is left out.
     */
    suspend fun getConnectionsWithConsent(): List<CloudConnectionWithConsent> =
        cloudStorageRepository.observeAllCloudConnections().first().mapNotNull { connection ->
            cloudConnectionDao.getCloudConsentById(connection.cloudAuthorizationConsent)
                ?.let { CloudConnectionWithConsent(it, connection) }
        }

    suspend fun registerUser(connection: CloudConnection, consent: CloudAuthorizationConsent): Boolean =
        cloudStorageRepository.uploadCloudConsent(connection, consent)

    suspend fun isConnectionActive(connection: CloudConnection): Boolean =
        cloudStorageRepository.fetchAuthorizationDeeplink(connection)

    suspend fun markActive(connection: CloudConnection) =
        cloudStorageRepository.updateCloudConnection(connection.copy(state = CloudConnectionState.ACTIVE))

    suspend fun markExpired(connection: CloudConnection) =
        cloudStorageRepository.updateCloudConnection(connection.copy(state = CloudConnectionState.EXPIRED))
}
