/*
 * Implements the providers sync log source by delegating to the DAO. Each call runs on the given
 * dispatcher, which defaults to Dispatchers.IO.
 */
package org.bralaren.android.phr.data.log.providerssync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProvidersSyncLogLocalDataSource(
    private val providersSyncLogDao: ProvidersSyncLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): ProvidersSyncLogDataSource {
    override suspend fun insert(log: ProvidersSyncLog) = withContext(ioDispatcher) {
        providersSyncLogDao.insert(log)
    }

    override suspend fun getLatestSuccessful(): ProvidersSyncLog? =
        withContext(ioDispatcher) {
            // The literal must match the status string that ProvidersSyncLog's init accepts for
            // successes. Otherwise this query never finds a row.
            providersSyncLogDao.getLatestByStatus("success")
    }
}
