/*
 * Adapts two DAOs to the ConnectionDataSource contract for app connections and their notification
 * subscriptions. Almost every suspending call wraps exactly one DAO call in
 * withContext(ioDispatcher), so callers need not leave their own dispatcher. Observe functions
 * return the DAO's Flow directly. The class keeps no state beyond its injected collaborators. The
 * only multi-step operation is the subscription write, which runs the insert and a caller-supplied
 * block together through TransactionRunner.
 */
package org.bralaren.android.phr.data.interapp.datasource

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.TransactionRunner
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.dao.ConnectionDao
import org.bralaren.android.phr.data.interapp.dao.InterappNotificationSubscriptionDao
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription
import org.bralaren.android.phr.data.user.User

/**
 * [ConnectionDataSource] backed by [ConnectionDao] and [InterappNotificationSubscriptionDao].
 *
 * Suspending reads and writes run on [ioDispatcher]; Flow functions are passed through from the DAO.
 */
class DefaultConnectionDataSource(
    private val connectionDao: ConnectionDao,
    private val interappNotificationSubscriptionDao: InterappNotificationSubscriptionDao,
    private val transactionRunner: TransactionRunner,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConnectionDataSource {
    /**
     * Returns null when the DAO has no match. Nothing is cached, so every call reaches the DAO.
     */
    override suspend fun findByIdentifier(identifier: Identifier<Connection>): Connection? =
        withContext(ioDispatcher) {
            connectionDao.findByIdentifier(identifier)
        }

    override suspend fun findByUser(userIdentifier: Identifier<User>): List<Connection> =
        withContext(ioDispatcher) {
            connectionDao.findByUser(userIdentifier)
        }

    override suspend fun getAll(): List<Connection> = withContext(ioDispatcher) {
        connectionDao.getAll()
    }

    /**
     * The expression body passes the DAO's return value straight through as this method's result.
     */
    override suspend fun deleteByIdentifier(connectionIdentifier: Identifier<Connection>) =
        withContext(ioDispatcher) {
            connectionDao.deleteByIdentifier(connectionIdentifier)
        }

    /**
     * The returned Flow is not moved onto ioDispatcher. Its context is decided by the DAO and the
     * collector.
     */
    override fun observeByUser(userIdentifier: Identifier<User>): Flow<List<Connection>> =
        connectionDao.observeByUser(userIdentifier)

    override suspend fun insertConnection(connection: Connection) =
        withContext(ioDispatcher) {
            connectionDao.insertConnection(connection)
        }

    override fun observeByUserAndApp(
        userIdentifier: Identifier<User>,
        appId: String
    ): Flow<Connection?> = connectionDao.observeByUserAndApp(userIdentifier, appId)

    /**
     * Returns the connection and its subscriptions as one object, or null when the identifier
     * matches nothing.
     */
    override suspend fun findWithNotificationSubscriptions(
        identifier: Identifier<Connection>
    ): ConnectionWithNotificationSubscriptions? = withContext(ioDispatcher) {
        connectionDao.findWithNotificationSubscriptions(identifier)
    }

    /**
     * The argument order here is app then user, while observeByUserAndApp takes user then app.
     * Callers must follow each signature.
     */
    override suspend fun findByAppAndUser(
        appId: String,
        userIdentifier: Identifier<User>
    ): Connection? = withContext(ioDispatcher) {
        connectionDao.findByAppAndUser(appId, userIdentifier)
    }

    /**
     * The set is handed to the DAO unchanged. What an empty set matches depends on the DAO query.
     */
    override suspend fun findWithSubscriptionsByReadDataGroups(
        readDataGroupIdentifiers: Set<Identifier<ReadDataGroup>>
    ): List<ConnectionWithNotificationSubscriptions> = withContext(ioDispatcher) {
        connectionDao.findWithSubscriptionsByReadDataGroups(readDataGroupIdentifiers)
    }

    override suspend fun updateConnection(connection: Connection) = withContext(ioDispatcher) {
        connectionDao.updateConnection(connection)
    }

    // Inserts the subscriptions and runs the optional block inside one transaction.
    override suspend fun replaceSubscriptionsInTransaction(
        subscriptions: List<InterappNotificationSubscription>,
        block: suspend () -> Unit
    ) {
        // Unlike the other methods, this one does not use withContext(ioDispatcher), so its
        // threading is whatever runAsync provides. The insert runs before the block, so the block
        // sees the new rows.
        transactionRunner.runAsync {
            interappNotificationSubscriptionDao.insertSubscriptions(subscriptions)
            block?.invoke()
        }
    }

    /**
     * This delete runs outside the transaction above. To delete atomically alongside the insert,
     * do it inside that block instead.
     */
    override suspend fun deleteSubscriptions(subscriptions: List<InterappNotificationSubscription>) {
        withContext(ioDispatcher) {
            interappNotificationSubscriptionDao.deleteSubscriptions(subscriptions)
        }
    }
}
