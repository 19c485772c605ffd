/*
 * Room entity recording one vaccine sync attempt. Its status is stored flat, as a string plus
 * either a list of vaccine identifiers or a failure message. Each time an instance is built,
 * including when Room loads a row, those fields are turned back into a LogStatus. The secondary
 * constructor does the reverse: it flattens a LogStatus and assigns a fresh random identifier.
 */
package org.bralaren.android.phr.data.log.vaccinesync

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.log.LogStatus
import java.util.Date
import java.util.UUID

@Entity(tableName = "vaccine_sync_log_table")
class VaccineSyncLog(
    @PrimaryKey
    val identifier: String,
    val syncTime: Date,
    val statusString: String,
    val vaccineIdentifiers: List<String>?,
    val failureMessage: String?
) {
    /**
     * Only one field gets a real value. A Success supplies its identifiers, and any other status
     * gets an empty list through orEmpty. A Failure supplies its message, and any other status
     * gets null.
     */
    constructor(
        syncTime: Date,
        status: LogStatus<String>
    ) : this(
        identifier = UUID.randomUUID().toString(),
        syncTime = syncTime,
        statusString = status.getStatusName(),
        vaccineIdentifiers = (status as? LogStatus.Success<String>)?.identifiers.orEmpty(),
        failureMessage = (status as? LogStatus.Failure<String>)?.message
    )

    // Resolved on construction, so an inconsistent record fails immediately
    @Ignore
    val status: LogStatus<String> = when (statusString) {
        "success" -> {
            // Only null is rejected here, so a success row with an empty identifier list is
            // accepted.
            if (vaccineIdentifiers != null) {
                LogStatus.Success(identifiers = vaccineIdentifiers)
            } else {
                throw LogStatus.UnkownStatusException(
                    "Success status must have a list of identifiers"
                )
            }
        }
        "failure" -> {
            // A failure row needs a non-null message, but an empty one passes.
            if (failureMessage != null) {
                LogStatus.Failure(message = failureMessage)
            } else {
                throw LogStatus.UnkownStatusException("Failure status must have an exception")
            }
        }
        else -> throw LogStatus.UnkownStatusException("Unknown status")
    }

    override fun toString(): String {
        return "VaccineSyncLog(identifier=$identifier, syncTime=$syncTime, statusString=$statusString, vaccineIdentifiers=$vaccineIdentifiers, failureMessage=$failureMessage)"
    }

    /**
     * Compares only the stored columns. status is derived from them, so comparing it would add
     * nothing.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VaccineSyncLog) return false

        if (identifier != other.identifier) return false
        if (syncTime != other.syncTime) return false
        if (statusString != other.statusString) return false
        if (vaccineIdentifiers != other.vaccineIdentifiers) return false
        if (failureMessage != other.failureMessage) return false

        return true
    }

    /**
     * Null optional fields hash as 0, matching the null-aware comparison in equals.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + syncTime.hashCode()
        result = 31 * result + statusString.hashCode()
        result = 31 * result + (vaccineIdentifiers?.hashCode() ?: 0)
        result = 31 * result + (failureMessage?.hashCode() ?: 0)
        return result
    }

}
