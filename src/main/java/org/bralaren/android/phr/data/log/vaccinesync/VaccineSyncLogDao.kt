/*
 * Room DAO for sync logs. Inserts throw on a repeated identifier. The status query sorts newest
 * first, and since it returns a single row, it yields the latest log for that status, or null if
 * there is none.
 */
package org.bralaren.android.phr.data.log.vaccinesync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface VaccineSyncLogDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(log: VaccineSyncLog)

    @Query("SELECT * FROM vaccine_sync_log_table WHERE statusString = :statusString ORDER BY syncTime DESC")
    suspend fun getLatestByStatus(statusString: String): VaccineSyncLog?
}
