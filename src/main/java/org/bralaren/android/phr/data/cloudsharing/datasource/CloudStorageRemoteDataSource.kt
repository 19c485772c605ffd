/*
 * Declares the remote side of cloud sharing. It fetches an authorization deeplink for a user and
 * partner, turns that deeplink into a CloudConnection, and lists connections. It also uploads data
 * groups and health records, sends consents and deletes connections. Only two methods declare
 * exceptions through @Throws, which makes them visible to Java callers.
 */
package org.bralaren.android.phr.data.cloudsharing.datasource

import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.service.cloud.CloudStorageError

interface CloudStorageRemoteDataSource {

    /**
     * A failed HTTP request surfaces as HTTPServiceException.UnsuccessfulRequest; false is a
     * separate outcome that involves no exception.
     */
    @Throws(HTTPServiceException.UnsuccessfulRequest::class)
    suspend fun fetchAuthorizationDeeplink(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ): Boolean

    suspend fun createCloudConnection(
        authorizationDeeplink: String,
        partnerId: Identifier<CloudSharingPartner>
    ): Boolean

    suspend fun fetchCloudConnections(
        identifier: Identifier<CloudSharingPartner>
    ): CloudSharingPartner?

    /**
     * Declared to throw CloudStorageError.IllegalResourceType. It takes the connections, data
     * groups, encrypted records and record proxies for one user and partner in a single call.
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

    suspend fun uploadCloudConsent(
        cloudConnection: CloudConnection,
        cloudConsent: CloudAuthorizationConsent
    ): Boolean

    /**
     * Keyed by user and partner, the same pair that getCloudConnection uses in the local store.
     */
    suspend fun deleteCloudConnection(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    )
}
