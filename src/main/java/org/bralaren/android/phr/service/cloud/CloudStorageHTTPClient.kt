/*
 * Declares the suspending network calls that cloud-storage sharing makes: obtaining tokens,
 * linking a partner from a deeplink, pushing sync requests, and tearing down or authorizing a
 * connection. Most calls are keyed by a user and partner identifier pair.
 */
package org.bralaren.android.phr.service.cloud

import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.service.cloud.models.request.CloudStorageAPISyncRequest
import org.bralaren.android.phr.service.cloud.models.response.CloudSharingPartnerAPIResponse

interface CloudStorageHTTPClient {

    /**
     * Refreshes the stored tokens of the pair; true while the service still accepts them.
     */
    @Throws(HTTPServiceException.UnsuccessfulRequest::class)
    suspend fun fetchTokens(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>): Boolean

    suspend fun connectWithDeeplink(
        deeplink: String,
        partnerId: Identifier<CloudSharingPartner>
    ): Boolean

    suspend fun syncData(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        request: CloudStorageAPISyncRequest
    )

    /**
     * revokeAccess takes a single identifier rather than the user and partner pair used by the
     * other calls.
     */
    suspend fun revokeAccess(
        identifier: Identifier<CloudSharingPartner>,
    ): CloudSharingPartnerAPIResponse?

    suspend fun disconnect(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    )

    /**
     * Unlike the other calls, this one takes the connection and consent models rather than raw
     * identifiers.
     */
    suspend fun submitAuthorizationConsent(
        cloudConnection: CloudConnection,
        cloudAuthorizationConsent: CloudAuthorizationConsent
    ): Boolean
}
