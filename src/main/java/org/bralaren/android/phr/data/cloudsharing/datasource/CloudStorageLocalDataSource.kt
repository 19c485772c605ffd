/*
 * Defines the local store for cloud connections and consents. Its observe methods return Flows of
 * connection lists, either for all users or for one user, and its suspend methods save, update and
 * look up single connections or consents.
 */
package org.bralaren.android.phr.data.cloudsharing.datasource

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection

interface CloudStorageLocalDataSource {

    fun observeAllCloudConnections(): Flow<List<CloudConnection>>
    fun observeCloudConnections(userId: Identifier<User>): Flow<List<CloudConnection>>

    suspend fun saveCloudConnection(cloudConnection: CloudConnection)

    suspend fun updateCloudConnection(cloudConnection: CloudConnection)

    /**
     * Arguments come in the order user, partner, jwt, unlike the DAO's partner-first order, so
     * implementations must reorder them.
     */
    suspend fun getCloudConsent(
        userIdentifier: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        jwt: String
    ): CloudAuthorizationConsent?

    suspend fun getCloudConnection(
        partnerId: Identifier<CloudSharingPartner>, user: Identifier<User>
    ): CloudConnection?

    suspend fun saveCloudAuthorizationConsent(
        cloudAuthorizationConsent: CloudAuthorizationConsent
    )
}
