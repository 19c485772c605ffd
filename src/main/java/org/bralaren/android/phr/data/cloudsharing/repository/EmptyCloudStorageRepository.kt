/*
 * Provides a do-nothing repository: every read returns null or an empty flow, every write is
 * ignored, and every network call reports false. It fits wherever a CloudStorageRepository is
 * required but no storage should happen. As a Kotlin object, it is a single shared instance.
 */
package org.bralaren.android.phr.data.cloudsharing.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

import org.bralaren.android.phr.data.cloudsharing.models.AuthorizationResult

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord

object EmptyCloudStorageRepository: CloudStorageRepository {
    /**
     * emptyFlow completes at once without emitting, so collectors never receive even an empty
     * list.
     */
    override fun observeAllCloudConnections(): Flow<List<CloudConnection>> = emptyFlow()

    override suspend fun getCloudConsent(
        userIdentifier: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        partnerDeeplinkJwt: String
    ): CloudAuthorizationConsent? {
        return null
    }

    override fun observeCloudConnections(userId: Identifier<User>): Flow<List<CloudConnection>> = emptyFlow()

    override suspend fun updateCloudConnection(cloudConnection: CloudConnection) {}
    override suspend fun saveCloudConnection(cloudConnection: CloudConnection) {}
    /**
     * To callers, null here looks the same as a real not-found result.
     */
    override suspend fun getCloudConnection(partnerId: Identifier<CloudSharingPartner>, user: Identifier<User>): CloudConnection? = null

    override suspend fun saveCloudAuthorizationConsent(cloudAuthorizationConsent: CloudAuthorizationConsent) {}
    override suspend fun getCloudSharingPartner(identifier: Identifier<CloudSharingPartner>): CloudSharingPartner? = null

    override suspend fun uploadCloudConsent(
        cloudConnection: CloudConnection,
        cloudConsent: CloudAuthorizationConsent
    ): Boolean = false

    /**
     * Never throws, even though the interface declares IllegalResourceType for this call.
     */
    override suspend fun uploadData(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        cloudConnections: List<CloudConnectionWithConsent>,
        dataGroups: List<ReadDataGroup>,
        encryptedMHealthRecords: List<EncryptedMHealthRecord>,
        dataProxiesForMHealthRecord: List<DataProxyForMHealthRecord>
    ) { }

    override fun cacheAuthorizationResult(requestDeeplink: String, result: AuthorizationResult) {}

    override suspend fun deleteCloudConnection(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>) {}

    /**
     * false tells callers the deeplink was not retrieved, without throwing HTTPServiceException.
     */
    override suspend fun fetchAuthorizationDeeplink(cloudConnection: CloudConnection): Boolean = false

    /**
     * Nothing is ever cached, so this always returns null, whatever clearCachedValue is.
     */
    override fun getAuthorizationResult(
        requestDeeplink: String,
        clearCachedValue: Boolean
    ): AuthorizationResult? = null

    override suspend fun createCloudConnection(
        authorizationDeeplink: String,
        partnerId: Identifier<CloudSharingPartner>
    ): Boolean = false
}
