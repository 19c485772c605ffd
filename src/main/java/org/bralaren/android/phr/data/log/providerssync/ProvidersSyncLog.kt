/*
 * Defines the Room row for one providers sync attempt, recorded as a status string plus either the
 * synced provider identifiers or a failure message. The secondary constructor turns a LogStatus
 * into these columns, and the init block checks that the status string agrees with its data. The
 * check runs both when code builds a log and when Room loads a row, so a mismatched row throws
 * rather than loading.
 */
package org.bralaren.android.phr.data.log.providerssync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.log.LogStatus

@Entity(
    tableName = "providers_sync_log"
)
data class ProvidersSyncLog(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: String,
    @ColumnInfo(name = "sync_time")
    val syncTime: Date,
    @ColumnInfo(name = "status")
    val statusString: String,
    @ColumnInfo(name = "provider_identifiers")
    val providerIdentifiers: List<Identifier<DataProvider>>?,
    @ColumnInfo(name = "failure_message")
    val failureMessage: String?
) {
    /**
     * Generates a random UUID as the key. A Failure status stores an empty list rather than null
     * for the identifiers, and a Success status stores a null message.
     */
    constructor(syncTime: Date, status: LogStatus<Identifier<DataProvider>>): this(
        UUID.randomUUID().toString(),
        syncTime,
        status.getStatusName(),
        (status as? LogStatus.Success<Identifier<DataProvider>>)?.identifiers ?: emptyList(),
        (status as? LogStatus.Failure<Identifier<DataProvider>>)?.message
    )
    // Rejects a status string that does not match its accompanying data
    init {
        // Only "success" with non-null identifiers or "failure" with a non-null message pass. For
        // example, status "failure" with a null failure_message throws, and so does a status of
        // "Success", because the match is case-sensitive.
        when(statusString) {
            "success" -> if(providerIdentifiers != null) {LogStatus.Success(providerIdentifiers)} else {throw LogStatus.UnkownStatusException("Success status must have a list of identifiers")}
            "failure" -> if(failureMessage != null) {LogStatus.Failure(failureMessage)} else {throw LogStatus.UnkownStatusException("Failure status must have an exception")}
            else -> throw LogStatus.UnkownStatusException("Unknown status")
        }
    }
}
