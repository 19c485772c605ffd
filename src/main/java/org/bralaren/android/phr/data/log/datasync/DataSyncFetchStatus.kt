/*
 * Room entity that tracks one data-type fetch within a sync. It stores its parent status
 * identifier, the next page URL, start and modified times, and a state. The parent status
 * identifier, data type and state columns are indexed. The nested Converter maps the state to and
 * from text, so Room can store the enum in a column.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import java.util.Date
import org.bralaren.android.phr.data.Identifier

@Entity(
    tableName = "data_sync_fetch_status_table",
    foreignKeys = [ForeignKey(
        entity = EncryptedDataSyncStatus::class,
        parentColumns = ["identifier"],
        childColumns = ["data_sync_status_identifier"],
        onDelete = ForeignKey.RESTRICT
    )]
)
data class DataSyncFetchStatus(
    @ColumnInfo(name = "identifier")
    @PrimaryKey
    val identifier: Identifier<DataSyncFetchStatus>,
    @ColumnInfo(name = "data_sync_status_identifier", index = true)
    val dataSyncStatusIdentifier: Identifier<org.bralaren.android.phr.data.log.datasync.DataSyncStatus>,
    /**
     * Data Type string
     */
    @ColumnInfo(name = "data_type", index = true)
    val dataTypeString: String,
    /**
     * URL of the next page of a paginated response
     */
    @ColumnInfo(name = "next_page_url")
    val nextPageUrl: String?,
    /**
     * Time the fetch started
     */
    @ColumnInfo(name = "start_time")
    val startTime: Date,
    @ColumnInfo(name = "modified_time")
    val modifiedTime: Date,
    @ColumnInfo(name = "state", index = true)
    val state: Status
) {
    enum class Status {
        INITIALIZED,
        FETCHING,
        COMPLETED,
        ERROR;

        /**
         * The stored value is the constant's name, so renaming a constant leaves existing rows
         * unreadable.
         */
        class Converter {
            @TypeConverter
            fun toDatabaseValue(status: Status?): String? {
                // A null status is stored as null.
                return status?.name
            }
            @TypeConverter
            fun fromDatabaseValue(value: String?): Status? {
                // A null column gives null, and text that matches no constant makes valueOf throw
                // IllegalArgumentException.
                return value?.let {
                    Status.valueOf(it)
                }
            }
        }
    }
}
