/*
 * Room access for read data group sync logs. It inserts rows and lists them newest first, either
 * for one group or for all groups.
 */
package org.bralaren.android.phr.data.log.readdatagroupsync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

@Dao
interface ReadDataGroupSyncLogDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(readDataGroupSyncLog: ReadDataGroupSyncLog)

    /**
     * SQLite's IS works like = but also treats two NULLs as equal, so a null identifier would
     * match rows with a null group.
     */
    @Query("SELECT * FROM data_group_sync_log_table " +
            "WHERE read_data_group_id IS :identifier "+
            "ORDER BY sync_time DESC"
    )
    suspend fun getAllForReadDataGroup(identifier: Identifier<ReadDataGroup>): List<ReadDataGroupSyncLog>

    /**
     * Returns every log across all groups and users, with an empty list when the table is empty.
     */
    @Query("SELECT * FROM data_group_sync_log_table ORDER BY sync_time DESC")
    suspend fun getAll(): List<ReadDataGroupSyncLog>
}
