/*
 * Stores one issuer_sync_log row per issuer sync attempt and rebuilds a LogStatus from its
 * columns. The secondary constructor flattens a LogStatus into a status string, an identifier list
 * and a message, with a fresh random UUID as the key. The status property reverses this every time
 * an object is built, including rows Room loads.
 */
package org.bralaren.android.phr.data.log.issuersync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID
import org.bralaren.android.phr.data.log.LogStatus

/**
 * Basic structure to relay information about the log of when the provider syncs with issuers.
 *
 * @property identifier All objects require unique IDs
 * @property status The status of the sync event.
 * @property syncTime The time that the sync occurred.
 * @see LogStatus
 * @see IssuerSyncLogDao
 */
@Entity(tableName="issuer_sync_log")
data class IssuerSyncLog constructor(
    @PrimaryKey val identifier: String,
    @ColumnInfo(name = "time") val syncTime: Date,
    @ColumnInfo(name = "status") val statusString: String,
    @ColumnInfo(name = "issuers") val issuerIdentifiers: List<String>?,
    @ColumnInfo(name = "message") val failureMessage: String?
) {

    /**
     * @param syncTime time of sync
     * @param status type of status
     */
    @Ignore
    constructor(syncTime: Date, status: LogStatus<String>): this (
        UUID.randomUUID().toString(),
        syncTime,
        status.getStatusName(),
        (status as? LogStatus.Success<String>)?.identifiers ?: listOf(),
        (status as? LogStatus.Failure<String>)?.message
    )

    /**
     *
     * @throws LogStatus.UnknownStatusException A failure or success status must have an
     * exception or a list of successful identifiers to be built.
     */
    @Ignore
    val status: LogStatus<String> = if(statusString == "success") {
            // Only an exact, case-sensitive "success" reaches here; a null identifier list throws,
            // while an empty list still yields Success.
            issuerIdentifiers?.let {
                LogStatus.Success(it)
            } ?: throw LogStatus.UnkownStatusException("Success status must have a list of identifiers")
        } else if(statusString == "failure") {
            // A failure row needs a non-null message; null throws rather than producing a Failure
            // without an error.
            failureMessage?.let {
                LogStatus.Failure(it)
            } ?: throw LogStatus.UnkownStatusException("Failure status must have an exception")
        } else {
            // Any other stored value, such as "Success" with a capital letter, throws while the
            // object is being built.
            throw LogStatus.UnkownStatusException("Unknown status")
        }

}
