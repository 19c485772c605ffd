/*
 * Syncs the list of data providers and records each attempt as a providers-sync log. The latest
 * stored log decides whether the repository gets a since-date or null. The method returns the
 * number of expiring provider ids, or 0 when the attempt fails.
 */
package org.bralaren.android.phr.selectprovider

import java.util.Date
import kotlin.coroutines.cancellation.CancellationException
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.LogStatus
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLog

class SyncDataProvidersUseCase(
    private val smartDataProviderRepository: SMARTDataProviderRepository,
    private val logRepository: LogRepository
) {
    suspend operator fun invoke(
        syncTime: Date,
        timeNowMilliseconds: Long,
        lookbackPeriodInMilliseconds: Long = 30 * 60 * 1000L,
        minimumSyncIntervalInMilliseconds: Long = 5 * 60 * 1000L,
    ): Int {
        val latestSync: Date? = logRepository.getLatestProvidersSyncLog()?.syncTime
        val lastSyncWithinMinimumSyncIntervals: Boolean =
            latestSync?.let {
                // With the default interval of 300,000 ms and a now of 1,000,000, this is true
                // only when the latest sync time is 1,300,000 or later.
                it.time >= timeNowMilliseconds + minimumSyncIntervalInMilliseconds
            } ?: false
        // The since-date is the latest sync minus the lookback (default 1,800,000 ms). For
        // example, 10,000,000 becomes 8,200,000. `!!` relies on the flag being true only when
        // latestSync is non-null.
        val lastSyncTimeToUse: Date? = if (lastSyncWithinMinimumSyncIntervals) {
            latestSync!!.let {
                Date(it.time - lookbackPeriodInMilliseconds)
            }
        } else {
            null
        }
        return try {
            val expiringDataProviderIds =
                smartDataProviderRepository.syncDataProviders(lastSyncTimeToUse)
            // The log uses the caller's syncTime, not timeNowMilliseconds.
            logRepository.saveProvidersSyncLog(
                ProvidersSyncLog(
                    syncTime = syncTime,
                    status = LogStatus.Success(expiringDataProviderIds)
                )
            )
            expiringDataProviderIds.size
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other throwable from the lookup or the success log is recorded as a failure, and
            // the count returned is 0.
            logRepository.saveProvidersSyncLog(
                ProvidersSyncLog(
                    syncTime = syncTime,
                    status = LogStatus.Failure(e.localizedMessage ?: e.toString())
                )
            )
            0
        }

    }
}
