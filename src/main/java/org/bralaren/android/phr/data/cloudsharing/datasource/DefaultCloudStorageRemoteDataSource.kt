/*
 * Builds cloud storage requests from local data and hands them to an HTTP client. It also passes
 * through the calls for authorization deeplinks, connection setup, consent upload, partner lookup
 * and disconnection. uploadData turns records, data groups, proxies and consents into one sync
 * request and sends it in a single syncData call.
 */
package org.bralaren.android.phr.data.cloudsharing.datasource

import com.google.crypto.tink.subtle.Base64
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.service.cloud.CloudStorageError
import org.bralaren.android.phr.service.cloud.CloudStorageHTTPClient
import org.bralaren.android.phr.service.cloud.models.request.CloudStorageAPISyncRequest

class DefaultCloudStorageRemoteDataSource(
    private val cloudStorageClient: CloudStorageHTTPClient
): CloudStorageRemoteDataSource {

    @Throws(HTTPServiceException.UnsuccessfulRequest::class)
    override suspend fun fetchAuthorizationDeeplink(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ) = this.cloudStorageClient.fetchTokens(
        userId,
        partnerId
    )

    override suspend fun createCloudConnection(
        authorizationDeeplink: String,
        partnerId: Identifier<CloudSharingPartner>
    ) = this.cloudStorageClient.connectWithDeeplink(authorizationDeeplink, partnerId)

    /**
     * Calls the client's revokeAccess with the identifier; when a response comes back it is mapped
     * to a CloudSharingPartner, and a null response gives null.
     */
    override suspend fun fetchCloudConnections(identifier: Identifier<CloudSharingPartner>): CloudSharingPartner? {
        return this.cloudStorageClient.revokeAccess(
            identifier
        )?.toCloudSharingPartner()
    }

    override suspend fun uploadCloudConsent(
        cloudConnection: CloudConnection,
        cloudConsent: CloudAuthorizationConsent
    ) = this.cloudStorageClient.submitAuthorizationConsent(cloudConnection, cloudConsent)

    @Throws(CloudStorageError.IllegalResourceType::class)
    override suspend fun uploadData(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        cloudConnections: List<CloudConnectionWithConsent>,
        dataGroups: List<ReadDataGroup>,
        encryptedMHealthRecords: List<EncryptedMHealthRecord>,
        dataProxiesForMHealthRecord: List<DataProxyForMHealthRecord>
    ) {
        // Each record's resource type comes from toCloudResourceType, which throws for any type
        // other than blood pressure and heart rate. Because this mapping runs before syncData, a
        // single such record aborts the whole upload and nothing is sent.
        val records = encryptedMHealthRecords.map { record ->
            CloudStorageAPISyncRequest.Record(
                clientRecordId = record.identifier.toString(),
                encryptedContent = Base64.encode(record.encryptedOpenMHealthConvertedJson),
                fetchedTime = record.fetchedTime,
                dataType = record.mHealthDataType.toCloudResourceType()
            )
        }
        // Each data group sends its public keyset, so the partner can encrypt for that group.
        val groups = dataGroups.map { group ->
            CloudStorageAPISyncRequest.DataGroup(
                clientDataGroupId = group.identifier.toString(),
                publicEncryptionKeyMaterial = Base64.encode(group.publicKeysetHandleBytes)
            )
        }
        val proxies = dataProxiesForMHealthRecord.map { proxy ->
            CloudStorageAPISyncRequest.Proxy(
                clientDataGroupId = proxy.dataGroupId.toString(),
                clientRecordId = proxy.recordIdentifier.toString(),
                encryptedDek = Base64.encode(proxy.encryptedDEK),
            )
        }
        // Builds one consent entry per connection, pairing the consent's partner deeplink JWT with
        // the identifier of the data group that the connection reads from.
        val consents = cloudConnections.map {
            CloudStorageAPISyncRequest.AuthorizationConsent(
                authorizationRequestJwt = it.consent.partnerDeeplinkJWT,
                clientDataGroupId = it.connection.readDataGroupIdentifier.toString(),
            )
        }
        // An empty input list gives an empty list in the request rather than leaving that field
        // out.
        val request = CloudStorageAPISyncRequest(
            records = records,
            dataGroups = groups,
            proxies= proxies,
            authorizationConsents = consents
        )
        this.cloudStorageClient.syncData(userId, partnerId, request)
    }

    override suspend fun deleteCloudConnection(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ) {
        this.cloudStorageClient.disconnect(userId, partnerId)
    }
}
