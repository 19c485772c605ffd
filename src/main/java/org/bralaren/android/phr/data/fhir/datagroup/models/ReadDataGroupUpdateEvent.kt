package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier

/**
 * Notes that a record of a read data group was updated.
 *
 * Events are deleted together with their read data group.
 */
@Entity(
    tableName = "read_data_group_update_event_table",
    indices = [Index("read_data_group_id")],
    foreignKeys = [
        ForeignKey(
            entity = ReadDataGroup::class,
            onDelete = ForeignKey.CASCADE,
            parentColumns = ["identifier"],
            childColumns = ["read_data_group_id"]
        )
    ]
)
/**
 * Deleting a read data group row also deletes its events through the CASCADE foreign key. The
 * index on read_data_group_id lets that cascade and lookups by group avoid scanning the whole
 * table. Each event stores one record id, the time it was created and whether the record was
 * upserted or deleted.
 */
data class ReadDataGroupUpdateEvent(
    @PrimaryKey @ColumnInfo(name = "identifier") val identifier: Identifier<ReadDataGroupUpdateEvent>,
    @ColumnInfo(name = "record_id") val recordId: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "read_data_group_id") val readDataGroupId: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "create_date") val createDate: Date,
    @ColumnInfo(name = "update_type") val updateType: UpdateType,
) {
    /**
     * The state of a record in regards to its read group at some time
     */
    @Keep
    enum class UpdateType {
        /**
         * If a record gets added or modified
         */
        UPSERT,

        /**
         * A record gets deleted
         */
        DELETE;
    }
}
