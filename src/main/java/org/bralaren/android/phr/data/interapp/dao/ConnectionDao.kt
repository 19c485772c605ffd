/*
 * Room DAO for connections, each tied to a user and an app. It inserts, updates and deletes
 * connections and looks them up by user, identifier, app and user, or read data group, with some
 * lookups exposed as Flows. Two queries load a connection together with its notification
 * subscriptions as a relation, and they are marked as transactions.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions
import org.bralaren.android.phr.data.user.User

@Dao
interface ConnectionDao {

    /**
     * ABORT makes a conflicting insert throw, so an existing connection has to be changed through
     * updateConnection.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertConnection(connection: Connection)

    @Update
    suspend fun updateConnection(connection: Connection)

    /**
     * No ORDER BY, so callers must not rely on the order of the list.
     */
    @Query("SELECT * FROM connection_table")
    suspend fun getAll(): List<Connection>

    /**
     * IS works like = but also matches when both sides are null.
     */
    @Query("SELECT * FROM connection_table WHERE user_id is :userIdentifier")
    suspend fun findByUser(userIdentifier: Identifier<User>): List<Connection>

    /**
     * Emits again whenever connection_table changes.
     */
    @Query("SELECT * FROM connection_table WHERE user_id is :userIdentifier")
    fun observeByUser(userIdentifier: Identifier<User>): Flow<List<Connection>>

    /**
     * Returns null when no connection has the identifier.
     */
    @Query("SELECT * FROM connection_table WHERE identifier is :identifier LIMIT 1")
    suspend fun findByIdentifier(identifier: Identifier<Connection>): Connection?

    @Query("SELECT * FROM connection_table WHERE user_id IS :userIdentifier AND app_id IS :appId LIMIT 1")
    fun observeByUserAndApp(userIdentifier: Identifier<User>, appId: String): Flow<Connection?>

    @Transaction
    @Query("SELECT * FROM connection_table WHERE identifier is :identifier LIMIT 1")
    suspend fun findWithNotificationSubscriptions(identifier: Identifier<Connection>): ConnectionWithNotificationSubscriptions?

    @Transaction
    @Query("SELECT * FROM connection_table WHERE read_data_group_id IN (:readDataGroupIds)")
    suspend fun findWithSubscriptionsByReadDataGroups(readDataGroupIds: Set<Identifier<ReadDataGroup>>): List<ConnectionWithNotificationSubscriptions>

    /**
     * LIMIT 1 returns a single connection for the app and user pair, or null when none exists.
     */
    @Query("SELECT * FROM connection_table WHERE app_id is :appId AND user_id is :userIdentifier LIMIT 1")
    suspend fun findByAppAndUser(appId: String, userIdentifier: Identifier<User>): Connection?

    @Query("DELETE FROM connection_table WHERE identifier is :connectionIdentifier")
    suspend fun deleteByIdentifier(connectionIdentifier: Identifier<Connection>)
}
