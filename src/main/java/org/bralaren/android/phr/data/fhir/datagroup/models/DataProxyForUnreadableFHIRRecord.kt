/*
 * Room row that links a read data group to an unreadable encrypted record. It holds the group's
 * encrypted data key for that record and the record's digest.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import org.bralaren.android.phr.data.Identifier

/**
 * There is one row per group and record. Only record_id declares a foreign key, so deleting the
 * unreadable record cascades to these rows.
 */
@Entity(
    tableName = "data_proxy_for_unreadable_fhir_record_table",
    primaryKeys = ["data_group_id", "record_id"],
    foreignKeys = [
        ForeignKey(parentColumns  = ["identifier"], onDelete = ForeignKey.CASCADE, entity = EncryptedUnreadableFHIRRecord::class, childColumns  = ["record_id"]),
    ],
)
data class DataProxyForUnreadableFHIRRecord(
    @ColumnInfo( index =  true, name = "data_group_id") val dataGroupId: Identifier<ReadDataGroup>,
    @ColumnInfo( index =  true, name = "record_id") val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "encrypted_dek") val encryptedDEK: ByteArray,
    @ColumnInfo(name = "record_digest") val recordDigest: ByteArray,
)
