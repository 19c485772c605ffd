/*
 * Room entity for a named group that records are written under, storing when it was added and
 * which FHIR record types it accepts.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException

/**
 * The unique index on name makes a second row with an existing name conflict on insert.
 */
@Entity(
    tableName = "write_data_group_table",
    indices = [
        Index(
            value = ["name"],
            unique = true
        )]
)
public data class WriteDataGroup(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<WriteDataGroup>,

    @ColumnInfo(name = "name")
    val name: String,

    @ColumnInfo(name = "date_added")
    val dateAdded: Date,

    /**
     * Null indicates an "allow all" record type
     * */
    @ColumnInfo(name = "record_types")
    val recordTypes: List<FHIRRecordType>?
) {
    @Throws(DataGroupException.PermissionDenied::class)
    fun ensureRecordTypeAllowed(recordType: FHIRRecordType) {
        // A null list lets every type through, while an empty list rejects every type because
        // contains is then always false.
        if (this.recordTypes != null && !this.recordTypes.contains(recordType)) {
            throw DataGroupException.PermissionDenied()
        }
    }
}
