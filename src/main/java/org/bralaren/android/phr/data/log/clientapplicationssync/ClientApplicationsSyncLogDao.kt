/*
 * Room access for client-application sync logs: it inserts rows and reads back the newest row with
 * a given status.
 */
package org.bralaren.android.phr.data.log.clientapplicationssync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ClientApplicationsSyncLogDao {
    /**
     * ABORT makes inserting a row whose identifier already exists fail instead of replacing that
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(log: ClientApplicationsSyncLog)

    @Query(
        "SELECT * " +
            "FROM client_applications_sync_log " +
            "WHERE status = :statusString " +
            "ORDER BY sync_time DESC " +
            "LIMIT 1"
    )
    suspend fun findLatestByStatus(statusString: String): ClientApplicationsSyncLog?
}
