/*
 * Room entity recording each run of a named data migration, keyed by its own identifier.
 */
package org.bralaren.android.phr.data.log.datamigration

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.Identifier
import java.util.Date

/**
 * The indexed key name column serves lookups by migration key.
 */
@Entity(tableName = "data_migration_log")
data class DataMigrationLog (
    @PrimaryKey @ColumnInfo(name = "identifier") val identifier: Identifier<DataMigrationLog>,
    @ColumnInfo(name = "migration_key_name", index = true) val migrationKeyName: String,
    @ColumnInfo(name = "migration_run_at") val migrationRunAt: Date
)
