/*
 * Implements IssuerSyncLogDataSource by handing each call to IssuerSyncLogDao on ioDispatcher,
 * which defaults to Dispatchers.IO unless another dispatcher is passed in.
 */
package org.bralaren.android.phr.data.log.issuersync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local data source for sync logs that communicates with Room database.
 *
 * @property issuerSyncLogDao interface to Room reference point
 * @property ioDispatcher thread control for coroutines
 */
class IssuerSyncLogLocalDataSource internal constructor(
    private val issuerSyncLogDao: IssuerSyncLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) : IssuerSyncLogDataSource {

    /**
     * @param log issuer sync log to insert into the database.
     * @see IssuerSyncLog
     */
    override suspend fun insert(log: IssuerSyncLog) {
        // The caller stays suspended until the insert finishes; under the DAO's REPLACE strategy,
        // a log whose identifier already exists overwrites the old row.
        withContext(ioDispatcher) {
            issuerSyncLogDao.insert(log)
        }
    }

    /**
     * @return findByStatus method in IssuerSync dao with "success" string literal.
     * @see IssuerSyncLogDao
     * @see LogStatus
     */
    override suspend fun getLatestSuccessful(): IssuerSyncLog? {
        return withContext(ioDispatcher) {
            // Asks for the newest row whose status column is exactly "success"; returns null when
            // none exists.
            return@withContext issuerSyncLogDao.findByStatus("success")
        }
    }

}
