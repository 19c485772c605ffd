/*
 * What the cloud sharing sync worker runs: finds the users with active cloud connections and
 * uploads, per partner, each user's connections with their read data groups, the mHealth records
 * shared with those groups and the records' proxies.
 */
package org.bralaren.android.phr.service.cloudsharing

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.repository.CloudStorageRepository
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao
import org.bralaren.android.phr.data.user.User

internal class SyncService(
    private val cloudStorageService: CloudStorageService,
    private val cloudStorageRepository: CloudStorageRepository,
    private val dataGroupRepository: DataGroupRepository,
    private val encryptedMHealthRecordDao: EncryptedMHealthRecordDao,
    private val dataProxyForMHealthRecordDao: DataProxyForMHealthRecordDao,
) {
    /**
     * Reads every connection and consent again on each call; only ACTIVE connections count, so
     * connections in any other state are never synced.
     */
    private suspend fun activeConnections() = cloudStorageService.getConnectionsWithConsent()
        .filter { it.connection.state == CloudConnectionState.ACTIVE }

    /**
     * Each user appears once however many active connections they have; for example, three
     * connections shared by two users give two identifiers.
     */
    suspend fun getUsersToSync(): List<Identifier<User>> =
        activeConnections().map { it.connection.userIdentifier }.distinct()

    suspend fun syncUser(userId: Identifier<User>) {
        // Connections are fetched again here rather than passed in from getUsersToSync, so a state
        // change between the two calls is seen.
        activeConnections().filter { it.connection.userIdentifier == userId }
            .groupBy { it.connection.partnerId }
            .forEach { (partnerId, connections) ->
                val dataGroups = connections.mapNotNull {
                    // A connection whose read data group is missing is still uploaded, but it adds
                    // no group.
                    dataGroupRepository.getReadDataGroupById(it.connection.readDataGroupIdentifier)
                }
                val proxies = dataGroups.flatMap { dataProxyForMHealthRecordDao.getProxies(it.identifier) }
                // A record shared through several groups is fetched once; identifiers with no
                // stored record for this user are dropped, while their proxies are still uploaded.
                val records = proxies.map { it.recordIdentifier }.distinct()
                    .mapNotNull { encryptedMHealthRecordDao.findRecord(userId, it) }
                // There is one upload per partner, carrying all of that partner's active
                // connections for the user together.
                cloudStorageRepository.uploadData(userId, partnerId, connections, dataGroups, records, proxies)
            }
    }
}
