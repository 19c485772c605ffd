/*
 * Room entity linking an encrypted FHIR record to one hashed code value, one row per record and
 * hash pair. Rows are deleted automatically when their parent record row is deleted, and both
 * columns are indexed for lookups from either side.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import java.util.Date

@Entity(
    tableName = "encrypted_fhir_record_hashed_code_table",
    primaryKeys = ["record_id","hash_value"],
    foreignKeys = [ForeignKey(
        entity = EncryptedFHIRRRecord::class,
        parentColumns = ["identifier"],
        childColumns = ["record_id"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("record_id"), Index("hash_value")]
)
data class EncryptedFHIRRecordHashedCode(
    @ColumnInfo(name = "record_id")
    val recordId: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "hash_value")
    val hashValue: String,
    @ColumnInfo(name = "create_date")
    val createDate: Date,
)
