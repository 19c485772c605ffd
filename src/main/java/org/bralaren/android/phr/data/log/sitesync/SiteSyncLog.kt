/*
 * Holds one site_sync_log row and rebuilds a LogStatus from its status, sites and message columns.
 * The status property is computed while the object is built, so when Room loads a malformed row it
 * throws instead of returning it.
 */
package org.bralaren.android.phr.data.log.sitesync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.log.LogStatus
import org.bralaren.android.phr.data.log.LogStatus.UnkownStatusException

/**
 * Structure to relay information about the log of when the provider syncs with sites.
 *
 * @property identifier all objects require a unique identifier
 * @property syncTime time of sync event
 * @property statusString status of the sync event
 * @property siteIdentifiers unique identifiers of the sites synced with
 * @property failureMessage human readable description of error if any occurred
 * @see LogStatus
 * @see SiteSyncLogDao
 */
@Entity(tableName = "site_sync_log")
data class SiteSyncLog constructor(
    @PrimaryKey val identifier: String,
    @ColumnInfo(name = "time") val syncTime: Date,
    @ColumnInfo(name = "status") val statusString: String,
    @ColumnInfo(name = "sites") val siteIdentifiers: List<String>?,
    @ColumnInfo(name = "message") val failureMessage: String?
) {

    /**
     * The status of the sync event, built from [statusString].
     *
     * @throws [LogStatus.UnknownStatusException] Success status must have a list of identifiers
     * or an error.
     */
    @Ignore
    val status: LogStatus<String> = if(statusString == "success") {
        // An exact "success" with a null site list throws; an empty list still yields Success.
        siteIdentifiers?.let {
            LogStatus.Success(it)
        } ?: throw UnkownStatusException("Success status must have a list of identifiers")
    } else if(statusString == "failure") {
        // For example, status "failure" with a null message throws; any non-null message becomes
        // the Failure error.
        failureMessage?.let {
            LogStatus.Failure(it)
        } ?: throw UnkownStatusException("Failure status must have an exception")
    } else {
        // Statuses other than the two exact lowercase strings always throw.
        throw UnkownStatusException("Unknown status")
    }

}
