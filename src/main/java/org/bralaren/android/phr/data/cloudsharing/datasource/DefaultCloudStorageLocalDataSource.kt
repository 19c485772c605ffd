/*
 * Implements CloudStorageLocalDataSource by delegating every call to CloudConnectionDao. The Flow
 * methods return the DAO's Flows directly, so Room drives their emissions. Each suspend method
 * first switches to the injected ioDispatcher and then calls the DAO. The class is open and
 * internal, so subclasses in the same module can override single methods.
 */
package org.bralaren.android.phr.data.cloudsharing.datasource

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection

/**
 * Because the dispatcher is a constructor parameter, callers decide where the DAO calls run.
 */
internal open class DefaultCloudStorageLocalDataSource(
    private val cloudConnectionDao: CloudConnectionDao,
    private val ioDispatcher: CoroutineDispatcher
) : CloudStorageLocalDataSource {

    /**
     * This method is not wrapped in withContext, because Room runs the query on its own executor
     * when the Flow is collected.
     */
    override fun observeAllCloudConnections(): Flow<List<CloudConnection>> {
        return cloudConnectionDao.observeAllCloudConnections()
    }

    override suspend fun getCloudConsent(
        userIdentifier: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        jwt: String
    ): CloudAuthorizationConsent? {
        return withContext(ioDispatcher) {
            // The arguments are reordered here: the interface passes the user first, but the DAO
            // query expects the partner first, so keeping the interface order would look up the
            // wrong rows.
            cloudConnectionDao.getCloudConsent(partnerId, userIdentifier, jwt)
        }
    }

    override fun observeCloudConnections(userId: Identifier<User>): Flow<List<CloudConnection>> {
        return cloudConnectionDao.observeCloudConnections(userId)
    }

    override suspend fun updateCloudConnection(cloudConnection: CloudConnection) {
        return withContext(ioDispatcher) {
            cloudConnectionDao.updateCloudConnection(cloudConnection)
        }
    }

    override suspend fun saveCloudConnection(cloudConnection: CloudConnection) {
        return withContext(ioDispatcher) {
            // This goes through the DAO's REPLACE insert, so saving an existing connection
            // overwrites it; updateCloudConnection changes existing rows only.
            cloudConnectionDao.saveCloudConnection(cloudConnection)
        }
    }

    override suspend fun getCloudConnection(
        partnerId: Identifier<CloudSharingPartner>,
        user: Identifier<User>
    ): CloudConnection? {
        return withContext(ioDispatcher) {
            // The argument order already matches the DAO here; the result is null when no
            // connection exists for the partner and user pair.
            cloudConnectionDao.getCloudConnection(partnerId, user)
        }
    }

    override suspend fun saveCloudAuthorizationConsent(
        cloudAuthorizationConsent: CloudAuthorizationConsent
    ) {
        return withContext(ioDispatcher) {
            // This also uses REPLACE, so a consent with the same primary key is overwritten.
            cloudConnectionDao.saveCloudAuthorizationConsent(cloudAuthorizationConsent)
        }
    }

}
