/*
 * Implements the repository by sending persistence calls to a local data source and network calls
 * to a remote one, with two in-memory maps in front of them. One map caches partners by identifier
 * after the first successful remote lookup. The other holds authorization results keyed by request
 * deeplink between cacheAuthorizationResult and getAuthorizationResult.
 */
package org.bralaren.android.phr.data.cloudsharing.repository

import kotlinx.coroutines.flow.Flow

import org.bralaren.android.phr.data.cloudsharing.models.AuthorizationResult

import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.datasource.CloudStorageLocalDataSource
import org.bralaren.android.phr.data.cloudsharing.datasource.CloudStorageRemoteDataSource
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.service.cloud.CloudStorageError

import timber.log.Timber

class DefaultCloudStorageRepository(
    private val localDataSource: CloudStorageLocalDataSource,
    private val remoteDataSource: CloudStorageRemoteDataSource,
): CloudStorageRepository {

    /**
     * Keyed by the exact deeplink string; a later cacheAuthorizationResult with the same string
     * replaces the earlier result.
     */
    private val resultCache = HashMap<String, AuthorizationResult>()
    /**
     * Entries are only added here, so a partner fetched once is served from memory for the life of
     * this object.
     */
    private val partnerCache = HashMap<Identifier<CloudSharingPartner>, CloudSharingPartner>()

    /**
     * Connection and consent reads and writes go straight to the local data source, with no
     * caching.
     */
    override fun observeAllCloudConnections(): Flow<List<CloudConnection>> = localDataSource.observeAllCloudConnections()

    override suspend fun getCloudConsent(userIdentifier: Identifier<User>, partnerId: Identifier<CloudSharingPartner>, partnerDeeplinkJwt: String) = localDataSource.getCloudConsent(userIdentifier, partnerId, partnerDeeplinkJwt)

    override fun observeCloudConnections(userId: Identifier<User>): Flow<List<CloudConnection>> = localDataSource.observeCloudConnections(userId)

    override suspend fun updateCloudConnection(cloudConnection: CloudConnection) = localDataSource.updateCloudConnection(cloudConnection)
    override suspend fun saveCloudConnection(cloudConnection: CloudConnection) = localDataSource.saveCloudConnection(cloudConnection)

    override suspend fun getCloudConnection(partnerId: Identifier<CloudSharingPartner>, user: Identifier<User>) = localDataSource.getCloudConnection(partnerId, user)

    override suspend fun saveCloudAuthorizationConsent(cloudAuthorizationConsent: CloudAuthorizationConsent) = localDataSource.saveCloudAuthorizationConsent(cloudAuthorizationConsent)

    /**
     * Cache-aside lookup: a hit returns without network access. A miss asks the remote source and
     * stores only non-null results, so an unknown identifier is fetched again on every call.
     */
    override suspend fun getCloudSharingPartner(identifier: Identifier<CloudSharingPartner>): CloudSharingPartner? {
        val cachedValue = partnerCache.get(identifier)

        if(cachedValue != null)
            return cachedValue

        val partner = remoteDataSource.fetchCloudConnections(identifier)

        if(partner != null)
            partnerCache.put(identifier, partner)

        Timber.d("Cloud sharing partner $partner")

        return partner
    }
    override suspend fun uploadCloudConsent(cloudConnection: CloudConnection, cloudConsent: CloudAuthorizationConsent): Boolean {
        return remoteDataSource.uploadCloudConsent(cloudConnection, cloudConsent)
    }

    @Throws(CloudStorageError.IllegalResourceType::class)
    override suspend fun uploadData(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        cloudConnections: List<CloudConnectionWithConsent>,
        dataGroups: List<ReadDataGroup>,
        encryptedMHealthRecords: List<EncryptedMHealthRecord>,
        dataProxiesForMHealthRecord: List<DataProxyForMHealthRecord>
    )
    {
        // Passes the lists through unchanged; any CloudStorageError.IllegalResourceType comes from
        // the remote source.
        remoteDataSource.uploadData(
            userId,
            partnerId,
            cloudConnections,
            dataGroups,
            encryptedMHealthRecords,
            dataProxiesForMHealthRecord
        )
    }
    override fun cacheAuthorizationResult(requestDeeplink: String, result: AuthorizationResult) {
        resultCache.put(requestDeeplink, result)
    }

    /**
     * Only the remote source is called here; the local data source is not touched.
     */
    override suspend fun deleteCloudConnection(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>) {
        remoteDataSource.deleteCloudConnection(userId, partnerId)
    }
    @Throws(HTTPServiceException.UnsuccessfulRequest::class)
    override suspend fun fetchAuthorizationDeeplink(cloudConnection: CloudConnection): Boolean {
        // Only the connection's user identifier and partner id are passed on; the connection's
        // other fields are not used.
        return remoteDataSource.fetchAuthorizationDeeplink(cloudConnection.userIdentifier, cloudConnection.partnerId)
    }

    override fun getAuthorizationResult(
        requestDeeplink: String,
        clearCachedValue: Boolean
    ): AuthorizationResult? {
        // Returns null when nothing was cached under this deeplink; clearCachedValue also drops it.
        return if (clearCachedValue) resultCache.remove(requestDeeplink) else resultCache.get(requestDeeplink)
    }

    override suspend fun createCloudConnection(
        authorizationDeeplink: String,
        partnerId: Identifier<CloudSharingPartner>
    ): Boolean {
        return remoteDataSource.createCloudConnection(authorizationDeeplink, partnerId)
    }
}
