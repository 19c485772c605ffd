/*
 * Implements the sync log source over the DAO and runs every call on the injected dispatcher,
 * which defaults to Dispatchers.IO.
 */
package org.bralaren.android.phr.data.log.clientapplicationssync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClientApplicationsSyncLogLocalDataSource (
    private val clientApplicationsSyncLogDao: ClientApplicationsSyncLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ClientApplicationsSyncLogDataSource {
    override suspend fun insert(log: ClientApplicationsSyncLog) =
        withContext(ioDispatcher) {
            clientApplicationsSyncLogDao.insert(log)
        }

    override suspend fun getLatestSuccessful(): ClientApplicationsSyncLog? =
        withContext(ioDispatcher) {
            // Besides "failure", "success" is the only status text the entity's init accepts. The
            // call returns null when no success row exists.
            clientApplicationsSyncLogDao.findLatestByStatus("success")
        }
}
