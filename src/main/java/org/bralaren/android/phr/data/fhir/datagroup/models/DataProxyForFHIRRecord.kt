/*
 * Room row that links one read data group to one encrypted FHIR record. It stores that group's
 * encrypted data key for the record, the record digest, and the metadata used for filtering: user,
 * provider, FHIR type, fetch time, summary day and hashed values. withEncryptedDek derives the row
 * for another group from an existing one.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

/**
 * The primary key allows one row per group and record. Deleting either the parent ReadDataGroup or
 * the EncryptedFHIRRRecord cascades and removes the row. The second index serves lookups that
 * narrow by group, then user, provider and fetch time.
 */
@Entity(
    tableName = "data_proxy_for_fhir_record_table",
    primaryKeys = ["data_group_id", "record_id"],
    foreignKeys = [
        ForeignKey(parentColumns  = ["identifier"], onDelete = ForeignKey.CASCADE, entity = ReadDataGroup::class, childColumns  = ["data_group_id"]),
        ForeignKey(parentColumns  = ["identifier"], onDelete = ForeignKey.CASCADE, entity = EncryptedFHIRRRecord::class, childColumns  = ["record_id"]),
    ],
    indices = [
        Index(unique = true,value = ["record_id", "data_group_id"]),
        Index(value = ["data_group_id", "user_id", "provider_id", "fetched_time"]),

    ]
)
data class DataProxyForFHIRRecord(
    @ColumnInfo(name = "data_group_id") val dataGroupId: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "record_id") val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "data_group_source_id") val sourceDataGroupId: Identifier<WriteDataGroup>,
    @ColumnInfo(name = "resource_id_from_provider") val resourceIdFromProvider: String,
    @ColumnInfo(name = "provider_id") val providerId: Identifier<DataProvider>,
    @ColumnInfo(name = "user_id") val userId: Identifier<User>,
    @ColumnInfo( index =  true, name = "fhir_record_type") val fhirRecordType: FHIRRecordType,
    @ColumnInfo( name = "summary_epoch_day") val summaryEpochDay: Long?,
    @ColumnInfo(name = "fetched_time") val fetchedTime: Date,
    @ColumnInfo(name = "encrypted_dek") val encryptedDEK: ByteArray,
    @ColumnInfo(name = "record_digest") val recordDigest: ByteArray,
    @ColumnInfo(name = "hashed_encounter") val hashedEncounter: String?,
    @ColumnInfo(name = "hashed_codes") val deprecatedHashedCodes: String?,
    @ColumnInfo(name = "referenced_resource_ids") val referencedResourceIds: List<String>?
){
    // Returns a copy that points at a different group and carries a different encrypted key. Every
    // other field is kept, including the digest and metadata. Kotlin's copy is shallow, so the
    // ByteArray digest is the same array object.
    fun withEncryptedDek(
        dataGroupId: Identifier<ReadDataGroup>,
        encryptedDEK: ByteArray
    ): DataProxyForFHIRRecord {
        return copy(
            dataGroupId = dataGroupId,
            encryptedDEK = encryptedDEK,
        )
    }
}
