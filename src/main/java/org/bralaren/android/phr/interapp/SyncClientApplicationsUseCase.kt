/*
 * Runs one sync of client application ids and always records the outcome as a
 * ClientApplicationsSyncLog stamped with syncTime, on both success and failure. The query's start
 * point comes from the latest stored sync log.
 */
package org.bralaren.android.phr.interapp

import java.util.Date
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.LogStatus
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLog

class SyncClientApplicationsUseCase(
    private val interappRepository: InterappRepository,
    private val logRepository: LogRepository
) {
    suspend fun invoke(syncTime: Date, now: Long, overlap: Long = 30 * 60 * 1000L, minGapBetweenSyncs: Long = 5 * 60 * 1000L): Int {
        val ca = logRepository.getLatestClientApplicationsSyncLog()
        val lastSyncTime = ca?.syncTime
        // Start from the last recorded sync time minus the overlap, if that time is far enough past `now`
        val sinceTime = if (lastSyncTime != null && lastSyncTime.time >= now + minGapBetweenSyncs) {
            // Stepping back by overlap re-reads a window that may already be covered; with the
            // default 30 minutes, a last sync at 10:00 gives a since time of 9:30.
            Date(lastSyncTime.time - overlap)
        } else {
            // A null since time is passed as-is to the repository.
            null
        }

        return try {
            val updatedClientApplications = interappRepository.getClientApplicationIdsSince(sinceTime)

            logRepository.saveClientApplicationsSyncLog(ClientApplicationsSyncLog(syncTime, LogStatus.Success(updatedClientApplications)))
            updatedClientApplications.size
        } catch (err: Throwable) {
            logRepository.saveClientApplicationsSyncLog(ClientApplicationsSyncLog(syncTime, LogStatus.Failure(err.localizedMessage)))
            0
        }
    }
}
