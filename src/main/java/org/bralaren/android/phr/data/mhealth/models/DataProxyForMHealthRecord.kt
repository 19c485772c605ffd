/*
 * Room row that links a record to a data group, carrying the record's source group and an
 * encrypted key. The companion encodes a record and group pair, and withDataGroupAndKey points a
 * row at another group.
 */
package org.bralaren.android.phr.data.mhealth.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.common.interapp.mhealth.MHealthEncryption
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

/**
 * The composite key and unique index allow each record only once per group, and deleting either
 * the group or the record removes this row.
 */
@Entity(
    tableName = "data_proxy_for_mhealth_record_table",
    primaryKeys = ["data_group_id", "record_id"],
    indices = [
        Index(value = ["record_id", "data_group_id"], unique = true),
        Index(value = ["data_group_id"])
    ],
    foreignKeys = [ForeignKey(
        entity = ReadDataGroup::class,
        parentColumns = [ "identifier" ],
        childColumns = [ "data_group_id" ],
        onDelete = ForeignKey.CASCADE
    ), ForeignKey(
        entity = EncryptedMHealthRecord::class,
        parentColumns = [ "identifier" ],
        childColumns = [ "record_id" ],
        onDelete = ForeignKey.CASCADE
    )]
)
data class DataProxyForMHealthRecord(
    @ColumnInfo(name = "data_group_id") val dataGroupId: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "record_id") val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
    val sourceDataGroupId: Identifier<WriteDataGroup>,
    val encryptedDEK: ByteArray,
) {
    companion object {
        /**
         * Passes the record id first and the group id second, both as strings, to the shared
         * MHealthEncryption encoder.
         */
        fun encrypt(
            recordId: Identifier<EncryptedFHIRRRecord>,
            dataGroupId: Identifier<ReadDataGroup>,
        ): ByteArray = MHealthEncryption.encodeRecordAndGroup(
            recordId.toString(),
            dataGroupId.toString()
        )
    }

    /**
     * Copies the row, keeping the record and source group while replacing the group and key.
     */
    fun withDataGroupAndKey(
        dataGroupId: Identifier<ReadDataGroup>,
        encryptedDEK: ByteArray
    ) = copy(dataGroupId = dataGroupId, encryptedDEK = encryptedDEK)
}
