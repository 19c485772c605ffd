package org.bralaren.android.phr.data.log.sitesync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Interface for database access on the site sync logs table.
 *
 * @see LogStatus
 * @see SiteSyncLog
 */
@Dao
interface SiteSyncLogDao {

    /**
     * @param log site sync log to insert
     * @see SiteSyncLog
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(log: SiteSyncLog)

    /**
     * SQL query to find SiteSyncLog objects by LogStatus
     *
     * @param statusString status of a log to search for
     * @see LogStatus
     * @see SiteSyncLog
     */
    @Query("select * from site_sync_log where status = :statusString order by time desc limit 1")
    suspend fun findByStatus(statusString: String): SiteSyncLog?

}
