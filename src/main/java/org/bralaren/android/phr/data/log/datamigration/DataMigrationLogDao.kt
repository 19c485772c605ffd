/*
 * Room queries for the migration log table.
 */
package org.bralaren.android.phr.data.log.datamigration

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class DataMigrationLogDao {

    /**
     * Returns the newest run first, and an empty list when the key never ran.
     */
    @Query("SELECT * FROM data_migration_log WHERE migration_key_name is :key ORDER BY migration_run_at DESC")
    abstract suspend fun findByMigrationKeyName(key: String): List<DataMigrationLog>

    /**
     * ABORT makes a duplicate identifier throw rather than overwrite.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertLog(log: DataMigrationLog)
}
