/*
 * Storage abstraction for connections and their notification subscriptions. Next to inserts,
 * updates and lookups by user, app, identifier or read data group, it exposes subscription
 * deletion and replaceSubscriptionsInTransaction. That method pairs a list of subscriptions with a
 * suspend block that the caller supplies.
 */
package org.bralaren.android.phr.data.interapp.datasource

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription
import org.bralaren.android.phr.data.user.User

interface ConnectionDataSource {
    /**
     * Callers insert a new connection here and change an existing one through updateConnection.
     */
    suspend fun insertConnection(connection: Connection)

    suspend fun updateConnection(connection: Connection)

    suspend fun getAll(): List<Connection>

    suspend fun findByUser(userIdentifier: Identifier<User>): List<Connection>

    /**
     * Emits the user's connections again as they change, unlike the one-shot findByUser.
     */
    fun observeByUser(userIdentifier: Identifier<User>): Flow<List<Connection>>

    /**
     * Returns null when no connection has the identifier.
     */
    suspend fun findByIdentifier(identifier: Identifier<Connection>): Connection?

    fun observeByUserAndApp(userIdentifier: Identifier<User>, appId: String): Flow<Connection?>

    /**
     * Returns null when the user has no connection to the app.
     */
    suspend fun findByAppAndUser(appId: String, userIdentifier: Identifier<User>): Connection?

    suspend fun findWithSubscriptionsByReadDataGroups(readDataGroupIds: Set<Identifier<ReadDataGroup>>): List<ConnectionWithNotificationSubscriptions>

    /**
     * Returns null when no connection has the identifier, and otherwise returns the connection
     * with its subscriptions attached.
     */
    suspend fun findWithNotificationSubscriptions(identifier: Identifier<Connection>): ConnectionWithNotificationSubscriptions?

    suspend fun deleteSubscriptions(subscriptions: List<InterappNotificationSubscription>)

    /**
     * Removes the connection with the given identifier.
     */
    suspend fun deleteByIdentifier(connectionIdentifier: Identifier<Connection>)

    /**
     * Takes the subscriptions together with a suspend block, and the caller puts into block the
     * work that belongs in the same transaction.
     */
    suspend fun replaceSubscriptionsInTransaction(
        subscriptions: List<InterappNotificationSubscription>,
        block: suspend () -> Unit
    )
}
