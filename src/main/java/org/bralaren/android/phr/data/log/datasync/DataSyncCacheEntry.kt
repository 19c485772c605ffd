package org.bralaren.android.phr.data.log.datasync

import androidx.room.TypeConverter
import ca.uhn.fhir.context.FhirVersionEnum
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/**
 * data and digest are ByteArrays, so the generated equals and hashCode compare them by reference,
 * not by content.
 */
data class DataSyncCacheEntry(
    val identifier: Identifier<DataSyncCacheEntry>,
    val dataSyncFetchStatusIdentifier: Identifier<DataSyncFetchStatus>,
    val dataSyncStatusIdentifier: Identifier<DataSyncStatus>,
    val data: ByteArray,
    val digest: ByteArray,
    val dataTypeString: String,
    val fhirVersion: FhirVersionEnum,
    /**
     * When this data was returned during the sync process
     */
    val fetchTime: Date,
    val recordIdentifier: Identifier<EncryptedFHIRRRecord>?,
    /**
     * This entry was included referenced by another resource
     */
    val isContained: Boolean,
    val state: Status
) {
    enum class Status {
        /**
         * This data requires processing
         */
        PENDING,
        /**
         * This data was inserted into the Data Vault and should be readable by the user
         */
        INSERTED_READABLE,
        /**
         * This data was inserted into the Data Vault but is currently unreadable by the user
         */
        INSERTED_UNREADABLE,
        /**
         * This data was not inserted into the Data Vault
         */
        INSERTION_NOT_NEEDED;

        /**
         * Status is stored as its constant name, and null maps to null both ways. Renaming or
         * removing a constant makes valueOf throw IllegalArgumentException on rows that hold the
         * old name.
         */
        class Converter {
            @TypeConverter
            fun toDatabaseValue(status: Status?): String? {
                return status?.name
            }
            @TypeConverter
            fun fromDatabaseValue(value: String?): Status? {
                return value?.let {
                    Status.valueOf(it)
                }
            }
        }
    }
}
