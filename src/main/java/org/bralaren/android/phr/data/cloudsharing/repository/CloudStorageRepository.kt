/*
 * Defines the storage contract for cloud sharing: reading and saving cloud connections and
 * consents, looking up partners, uploading consent and data, and running the authorization
 * handshake. The handshake caches an AuthorizationResult under its request deeplink string and
 * later reads it back by that same string, so both calls must use identical keys. Implementations
 * may be backed by real data sources or return nothing at all.
 */
package org.bralaren.android.phr.data.cloudsharing.repository

import kotlinx.coroutines.flow.Flow

import org.bralaren.android.phr.data.cloudsharing.models.AuthorizationResult

import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.service.cloud.CloudStorageError

interface CloudStorageRepository {

    /**
     * Unlike observeCloudConnections, this stream is not filtered by user.
     */
    fun observeAllCloudConnections(): Flow<List<CloudConnection>>

    /**
     * This will retrieve the cloud consent object that
     * matches the user ID, partner ID, and provided partner deeplink JWT
     */
    suspend fun getCloudConsent(userIdentifier: Identifier<User>, partnerId: Identifier<CloudSharingPartner>, partnerDeeplinkJwt: String) : CloudAuthorizationConsent?

    /**
     * Observe cloud connections for the given user.
     */
    fun observeCloudConnections(userId: Identifier<User>): Flow<List<CloudConnection>>
    /**
     * Both writes take a whole CloudConnection and return no result, so failures can surface only
     * as exceptions.
     */
    suspend fun updateCloudConnection(cloudConnection: CloudConnection)
    suspend fun saveCloudConnection(cloudConnection: CloudConnection)
    /**
     * Note the argument order: partner first, then user, unlike getCloudConsent and
     * deleteCloudConnection, which take the user first.
     */
    suspend fun getCloudConnection(partnerId: Identifier<CloudSharingPartner>, user: Identifier<User>): CloudConnection?
    suspend fun saveCloudAuthorizationConsent(cloudAuthorizationConsent: CloudAuthorizationConsent)

    /**
     * Returns null when no partner with this identifier can be found.
     */
    suspend fun getCloudSharingPartner(identifier: Identifier<CloudSharingPartner>): CloudSharingPartner?

    /**
     * Upload consent to the cloud connection's server
     */
    suspend fun uploadCloudConsent(cloudConnection: CloudConnection, cloudConsent: CloudAuthorizationConsent): Boolean

    /**
     * Upload all necessary data to the cloud connection's server
     *
     * @param cloudConnections The cloud connections involved in this upload.
     *        All involved cloud connections must be shared between the same partners!
     */
    @Throws(CloudStorageError.IllegalResourceType::class)
    suspend fun uploadData(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        cloudConnections: List<CloudConnectionWithConsent>,
        dataGroups: List<ReadDataGroup>,
        encryptedMHealthRecords: List<EncryptedMHealthRecord>,
        dataProxiesForMHealthRecord: List<DataProxyForMHealthRecord>
    )

    /**
     * Save a temporary authorization result for a cloud connection that has not yet had an attestation uploaded
     */
    fun cacheAuthorizationResult(requestDeeplink: String, result: AuthorizationResult)

    /**
     * Delete the cloud connection metadata and delete all the cloud connection's associated data.
     */
    suspend fun deleteCloudConnection(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>)

    /**
     * Retrieve an authorization deeplink from a cloud partner, used to kick off an authorization request
     * to the user's data store
     *
     * True if the authorization link was successfully retrieved
     */
    @Throws(HTTPServiceException.UnsuccessfulRequest::class)
    suspend fun fetchAuthorizationDeeplink(cloudConnection: CloudConnection): Boolean

    /**
     * Retrieve the result of an authorization request, if it exists in cache
     */
    fun getAuthorizationResult(requestDeeplink: String, clearCachedValue: Boolean): AuthorizationResult?

    /**
     * Upload an attestation to a cloud partner for an authorization.
     *
     * True if the link was successfully uploaded to the distant partner
     */
    suspend fun createCloudConnection(authorizationDeeplink: String, partnerId: Identifier<CloudSharingPartner>): Boolean

    interface Provider
}
