/*
 * Defines the Room row for one sync attempt of a read data group. It records which user it belongs
 * to, when it ran and whether it succeeded. Entries are keyed by a caller-supplied identifier
 * string.
 */
package org.bralaren.android.phr.data.log.readdatagroupsync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

@Entity(
    tableName = "data_group_sync_log_table"
)
data class ReadDataGroupSyncLog(
    @PrimaryKey @ColumnInfo(name = "identifier") val identifier: String,
    @ColumnInfo(name = "user_id") val userId: Identifier<User>,
    @ColumnInfo(name = "sync_time") val syncTime: Date,
    @ColumnInfo(name = "read_data_group_id", index = true) val readDataGroupIdentifier: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "did_succeed")
    val didSucceed: Boolean
)
