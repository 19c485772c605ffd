/*
 * Reads one batch of cached sync entries for a given sync status from the log repository, on a
 * coroutine context that defaults to Dispatchers.Default.
 */
package org.bralaren.android.phr.datasync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import kotlin.coroutines.CoroutineContext

class CacheEntryFetcher(
    private val logRepository: LogRepository,
    private val computeDispatcher: CoroutineContext = Dispatchers.Default
) {
    /**
     * batchSize goes to the repository unchanged as its batch limit.
     */
    suspend fun getCacheEntries(status: DataSyncStatus, batchSize: Int): List<DataSyncCacheEntry> =
        withContext(computeDispatcher) {
            logRepository.getDataSyncCacheEntries(status, batchSize)
        }

}
