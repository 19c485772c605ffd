/*
 * Room join row tying a target record to a provenance record kept as an
 * EncryptedUnreadableFHIRRecord; it mirrors the readable association but lives in its own table
 * with its own foreign key.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.provenance

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord

/**
 * Each target and unreadable provenance pair is stored once, and a row disappears when its parent
 * EncryptedUnreadableFHIRRecord is deleted.
 */
@Entity(
    tableName = "provenance_unreadable_association_record",
    primaryKeys = ["target_record_identifier", "provenance_unreadable_record_identifier"],
    foreignKeys = [
        ForeignKey(
            entity = EncryptedUnreadableFHIRRecord::class,
            parentColumns = ["identifier"],
            childColumns = ["provenance_unreadable_record_identifier"],
            onDelete = ForeignKey.CASCADE
        ),
    ],
    indices = [Index(value = ["target_record_identifier"])]
)
data class ProvenanceUnreadableAssociationRecord(
    @ColumnInfo(name = "target_record_identifier")
    val targetRecordIdentifier: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "provenance_unreadable_record_identifier")
    override val provenanceRecordIdentifier: Identifier<EncryptedFHIRRRecord>,
) : ProvenanceAssociation {
    /**
     * Always false, so callers holding a ProvenanceAssociation can tell this row points into the
     * unreadable record table.
     */
    override val isReadable: Boolean
        get() = false
}
