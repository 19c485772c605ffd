/*
 * Stores the outcome of one client-application sync as a Room row: the sync time, a status text,
 * and either the synced identifiers or a failure message. The secondary constructor builds a log
 * from a LogStatus. The init block checks every instance, including rows Room reads back, so that
 * the status and its payload agree.
 */
package org.bralaren.android.phr.data.log.clientapplicationssync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.log.LogStatus

@Entity(tableName = "client_applications_sync_log")
data class ClientApplicationsSyncLog(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: String,
    @ColumnInfo(name = "sync_time")
    val syncTime: Date,
    @ColumnInfo(name = "status")
    val statusString: String,
    @ColumnInfo(name = "client_application_identifier")
    val clientApplicationIdentifiers: List<Identifier<ClientApplication>>?,
    @ColumnInfo(name = "failure_message")
    val failureMessage: String?
) {
    /**
     * The when throws unless the status is "failure" with a non-null message or "success" with a
     * non-null identifier list; the status it builds serves only as this check.
     */
    init {
        // Rejects a status string that does not fit the stored fields
        val status: LogStatus<Identifier<ClientApplication>> = when (statusString) {
            "failure" -> LogStatus.Failure(failureMessage
                ?: throw LogStatus.UnkownStatusException("Failure status must have an exception"))
            "success" -> LogStatus.Success(clientApplicationIdentifiers
                ?: throw LogStatus.UnkownStatusException("Success status must have a list of identifiers"))
            else -> throw LogStatus.UnkownStatusException("Unknown status")
        }
    }

    /**
     * This constructor generates a random UUID key. A failure stores an empty identifier list
     * rather than null, and a success stores a null message.
     */
    constructor(
        syncTime: Date,
        status: LogStatus<Identifier<ClientApplication>>
    ): this(
        UUID.randomUUID().toString(),
        syncTime,
        status.getStatusName(),
        (status as? LogStatus.Success<Identifier<ClientApplication>>)?.identifiers ?: listOf(),
        (status as? LogStatus.Failure<Identifier<ClientApplication>>)?.message
    )
}
