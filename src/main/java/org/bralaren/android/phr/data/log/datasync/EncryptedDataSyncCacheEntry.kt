/*
 * Room row for one fetched resource, kept encrypted along with its digest, data type, FHIR version
 * and fetch time. It also carries a state, which the DAO uses to find PENDING rows and later to
 * link each row to a stored record.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import ca.uhn.fhir.context.FhirVersionEnum
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/**
 * RESTRICT on both parents means a run or fetch status row cannot be deleted while any cache row
 * refers to it, so these rows must be cleared first. Both reference columns are indexed, so the
 * per-run queries and deletes need not scan the table.
 */
@Entity(
    tableName="encrypted_data_sync_cache_table",
    foreignKeys= [
        ForeignKey(
            entity = EncryptedDataSyncStatus::class,
            parentColumns = arrayOf("identifier"),
            childColumns = arrayOf("data_sync_status_identifier"),
            onDelete = ForeignKey.RESTRICT
        ), ForeignKey(
            entity = DataSyncFetchStatus::class,
            parentColumns = arrayOf("identifier"),
            childColumns = arrayOf("data_sync_fetch_status_identifier"),
            onDelete = ForeignKey.RESTRICT
        )
    ]
)
// Encrypted DataSyncCacheEntry
class EncryptedDataSyncCacheEntry (
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<DataSyncCacheEntry>,
    @ColumnInfo(
        name = "data_sync_fetch_status_identifier",
        index = true
    )
    val dataSyncFetchStatusIdentifier: Identifier<DataSyncFetchStatus>,
    @ColumnInfo(name = "digest")
    val digest: ByteArray,
    @ColumnInfo(name = "data_type")
    val dataTypeString: String,
    @ColumnInfo(name = "data_sync_status_identifier", index = true)
    val dataSyncStatusIdentifier: Identifier<DataSyncStatus>,
    @ColumnInfo(name = "encrypted_data")
    val encryptedData: ByteArray,
    @ColumnInfo(name = "fhir_version")
    val fhirVersion: FhirVersionEnum,
    @ColumnInfo(name = "fetch_time")
    val fetchTime: Date,
    @ColumnInfo(name = "record_identifier")
    val recordIdentifier: Identifier<EncryptedFHIRRRecord>?,
    @ColumnInfo(name = "state", index = true)
    val state: DataSyncCacheEntry.Status,
    @ColumnInfo(name = "is_contained")
    val isContained: Boolean,
)
