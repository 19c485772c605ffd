/*
 * Room entity with one row for each record a response returned, linking a response_identifier to a
 * record_identifier. Both columns are indexed for lookups from either side.
 */
package org.bralaren.android.phr.data.log.dataquery

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

@Entity(
    tableName = "data_query_returned_record_log_table",
    foreignKeys = [ForeignKey(
        entity = DataQueryResponseLog::class,
        parentColumns = ["identifier"],
        childColumns = ["response_identifier"],
        onDelete = ForeignKey.RESTRICT
    )]
)
data class DataQueryReturnedRecordLog(
    @ColumnInfo(name = "identifier")
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "response_identifier", index = true)
    val responseIdentifier: Identifier<DataQueryResponseLog>,
    @ColumnInfo(name = "record_identifier", index = true)
    val recordIdentifier: Identifier<EncryptedFHIRRRecord>
)
