/*
 * Room entity for one encrypted FHIR resource per user and provider, holding encrypted summary and
 * data bytes, a digest, hashed values and provider metadata. Its key comes deterministically from
 * the resource's identity through generateId, so storing the same resource again targets the same
 * row. shouldUpdate tells whether a newly fetched copy is newer by update time or, lacking a new
 * time, differs by digest.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import ca.uhn.fhir.context.FhirVersionEnum
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.util.stableValue
import org.bralaren.android.phr.data.user.User
import java.util.Arrays
import java.util.Date
import java.util.UUID

/**
 * The unique index allows at most one row per provider, user, provider resource id, record type
 * and identifier. The second, non-unique index covers queries filtering on provider and user
 * together.
 */
@Entity(
    tableName = "encrypted_fhir_record_table",
    indices = [
        Index(value = ["provider_id", "user_id", "resource_id_from_provider", "fhir_record_type", "identifier"], unique = true),
        Index(value = ["provider_id","user_id"], unique = false),
    ]
)
data class EncryptedFHIRRRecord(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "source_data_group_id")
    val sourceDataGroupId: Identifier<WriteDataGroup>,
    @ColumnInfo(name = "resource_id_from_provider")
    val resourceIdFromProvider: String,
    @ColumnInfo(name = "resource_version_id_from_provider")
    val resourceVersionIdFromProvider: String?,
    @ColumnInfo(name = "provider_id")
    val providerId: Identifier<DataProvider>,
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,
    @ColumnInfo(name = "fhir_version")
    val fhirVersion: FhirVersionEnum,
    @ColumnInfo(name = "fhir_resource_type_string")
    val fhirResourceTypeString: String,
    @ColumnInfo(name = "fhir_record_type")
    val fhirRecordType: FHIRRecordType,
    @ColumnInfo(name = "last_updated")
    val lastUpdated: Date?,
    @ColumnInfo(name = "fetched_time")
    val fetchedTime: Date,
    @ColumnInfo(name = "summary_epoch_day")
    val summaryEpochDay: Long?,
    @ColumnInfo(name = "encrypted_record_summary")
    val encryptedRecordSummary: ByteArray,
    @ColumnInfo(name = "encrypted_data")
    val encryptedData: ByteArray,
    @ColumnInfo(name = "digest")
    val digest: ByteArray,
    @ColumnInfo(name = "hashed_encounter")
    val hashedEncounter: String?,
    @ColumnInfo(name = "hashed_codes")
    val deprecatedHashedCodes: String?,
    @ColumnInfo(name = "referenced_resource_ids")
    val referencedResourceIds: List<String>?,
    @ColumnInfo(name = "is_contained")
    val isContained: Boolean,
    @ColumnInfo(name = "is_entered_in_error")
    val isEnteredInError: Boolean,
){
    // With a new update time, update unless it is not later than the stored one; otherwise compare digests.
    fun shouldUpdate(newLastUpdate: Date?, newDigest: ByteArray): Boolean =
        newLastUpdate?.let { newDate ->
            lastUpdated?.let { currentLastUpdate ->
                newDate > currentLastUpdate
            } ?: true
        } ?: !Arrays.equals(newDigest, this.digest)

    companion object{
        // Joins the stableValue of the FHIR version and record type, the user, the provider and
        // the provider's resource id with dots, then hashes that string's bytes into a name-based
        // UUID. Equal inputs always give the same identifier, and the same resource under two FHIR
        // versions or record types gets two different ids.
        fun generateId(
                userId: Identifier<User>,
                providerId: Identifier<DataProvider>,
                idFromProvider: String,
                fhirRecordType: FHIRRecordType,
                fhirVersion: FhirVersionEnum,
        ): Identifier<EncryptedFHIRRRecord> =
            listOf(fhirVersion.stableValue, userId, providerId, fhirRecordType.stableValue,  idFromProvider).joinToString(".").let{
                // nameUUIDFromBytes produces an MD5-based version 3 UUID, so the id cannot be
                // reversed into its inputs.
                Identifier.fromUuid(UUID.nameUUIDFromBytes(it.toByteArray()))
            }
    }
}
