/*
 * Room DAO for authorization launch requests: it inserts a new request, changes a request's state
 * by identifier, and reads a request back by identifier.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest

@Dao
interface AuthorizationLaunchRequestDao {
    /**
     * ABORT makes an insert that conflicts with an existing row throw instead of overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertRequest(request: AuthorizationLaunchRequest)

    /**
     * Returns the number of rows changed, so 0 means no request has that identifier.
     */
    @Query("UPDATE authorization_launch_request_table SET state = :state WHERE identifier = :identifier ")
    suspend fun updateState(identifier: Identifier<AuthorizationLaunchRequest>, state: AuthorizationLaunchRequest.State): Int

    @Query("SELECT * FROM authorization_launch_request_table WHERE identifier is :identifier LIMIT 1")
    suspend fun findByIdentifier(identifier: Identifier<AuthorizationLaunchRequest>): AuthorizationLaunchRequest?
}
