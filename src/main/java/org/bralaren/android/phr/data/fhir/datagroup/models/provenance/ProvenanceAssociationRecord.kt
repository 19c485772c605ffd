/*
 * Room join row tying a target record to a provenance record stored as an EncryptedFHIRRRecord; it
 * is the readable implementation of ProvenanceAssociation.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.provenance

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/**
 * The composite key stores each target and provenance pair once, and deleting the parent
 * EncryptedFHIRRRecord removes its links through the cascade.
 */
@Entity(
    tableName = "provenance_association_record",
    primaryKeys = ["target_record_identifier", "provenance_record_identifier"],
    foreignKeys = [
        ForeignKey(
            entity = EncryptedFHIRRRecord::class,
            parentColumns = ["identifier"],
            childColumns = ["provenance_record_identifier"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["target_record_identifier"]),
    ]
)
data class ProvenanceAssociationRecord(
    @ColumnInfo(name = "target_record_identifier")
    val targetRecordIdentifier: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "provenance_record_identifier")
    override val provenanceRecordIdentifier: Identifier<EncryptedFHIRRRecord>,
) : ProvenanceAssociation {
    /**
     * Always true, which separates these rows from the unreadable variant when both are handled as
     * ProvenanceAssociation.
     */
    override val isReadable: Boolean
        get() = true
}
