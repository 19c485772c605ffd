/*
 * Room entity holding one encrypted mobile-health record. The unique index allows one row per
 * provider, user, provider resource id and data type, and the second index serves lookups by
 * provider and user. deriveId builds a repeatable identifier from those same four values.
 */
package org.bralaren.android.phr.data.mhealth.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider

@Entity(
    tableName = "encrypted_mhealth_record_table",
    indices = [
        Index("provider_id", "user_id", "resource_id_from_provider", "mhealth_data_type", unique = true),
        Index("provider_id", "user_id")
    ]
)
data class EncryptedMHealthRecord(
    @PrimaryKey
    val identifier: Identifier<EncryptedFHIRRRecord>,
    @ColumnInfo(name = "source_data_group_id")
    val sourceDataGroupId: Identifier<WriteDataGroup>,
    @ColumnInfo(name = "resource_id_from_provider")
    val resourceIdFromProvider: String,
    @ColumnInfo(name = "provider_id")
    val providerId: Identifier<DataProvider>,
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,
    @ColumnInfo(name = "mhealth_data_type")
    val mHealthDataType: MHealthDataType,
    @ColumnInfo(name = "fetched_time")
    val fetchedTime: Date,
    @ColumnInfo(name = "summary_epoch_millis")
    val summaryEpochMillis: Long?,
    @ColumnInfo(name = "encrypted_original_data")
    val encryptedOriginalData: ByteArray,
    @ColumnInfo(name = "encrypted_openmhealth_converted_json")
    val encryptedOpenMHealthConvertedJson: ByteArray,
    val digest: ByteArray,
) {
    companion object {
        fun deriveId(userId: Identifier<User>, providerId: Identifier<DataProvider>, idFromProvider: String, mHealthDataType: MHealthDataType): Identifier<EncryptedFHIRRRecord> {
            // The four values are joined with dots in the order user, provider, stable type value,
            // provider id, and the bytes are hashed into a name-based UUID. Equal inputs always
            // give the same identifier, so a record fetched again maps to its earlier row.
            val bytes = "$userId.$providerId.${mHealthDataType.stableValue}.$idFromProvider".toByteArray()
            return Identifier.fromUuid(UUID.nameUUIDFromBytes(
                bytes
            ))
        }
    }
}
