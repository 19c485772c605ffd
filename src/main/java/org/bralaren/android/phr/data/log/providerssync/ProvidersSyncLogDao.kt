/*
 * Room access for providers sync logs: it inserts one row and fetches the newest row whose status
 * column equals a given string.
 */
package org.bralaren.android.phr.data.log.providerssync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProvidersSyncLogDao {
    /**
     * With ABORT, inserting a log whose identifier already exists fails instead of replacing the
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(providersSyncLog: ProvidersSyncLog)

    @Query(
        "SELECT * "+
                "FROM providers_sync_log "+
                "WHERE status = :statusString "+
                "ORDER BY sync_time DESC "+
                "LIMIT 1"
    )
    /**
     * Returns null when no row has that exact status.
     */
    suspend fun getLatestByStatus(statusString: String): ProvidersSyncLog?
}
