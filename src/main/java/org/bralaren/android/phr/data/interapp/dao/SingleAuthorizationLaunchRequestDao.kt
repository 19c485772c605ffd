/*
 * Room data access for stored single-authorization launch requests, keyed by Identifier: fetch one
 * (null when absent), insert a new one, or update an existing one.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest

@Dao
interface SingleAuthorizationLaunchRequestDao {
    @Query("SELECT * FROM single_authorization_launch_request_table WHERE identifier = :identifier")
    suspend fun findByIdentifier(identifier: Identifier<SingleAuthorizationLaunchRequest>): SingleAuthorizationLaunchRequest?
    @Insert
    suspend fun insert(authorizationLaunchRequest: SingleAuthorizationLaunchRequest)
    /**
     * Update matches the row by its primary key identifier and writes nothing when no row matches,
     * so a request must be inserted before it can be updated.
     */
    @Update
    suspend fun update(authorizationLaunchRequest: SingleAuthorizationLaunchRequest)
}
