/*
 * Reads and writes site sync logs through SiteSyncLogDao, running each DAO call on ioDispatcher,
 * which is Dispatchers.IO by default. Its two methods are declared here and do not override
 * SiteSyncLogDataSource members.
 */
package org.bralaren.android.phr.data.log.sitesync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local data source for sync logs that communicates with Room database.
 *
 * @property ioDispatcher thread control for coroutines
 * @property siteSyncLogDao interface to Room reference point.
 * @see SiteSyncLogDao
 */
class SiteSyncLogLocalDataSource internal constructor(
    private val siteSyncLogDao: SiteSyncLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SiteSyncLogDataSource {

    /**
     * Get the most recent successful site sync log from the data source.
     */
    suspend fun getLatestSuccessful(): SiteSyncLog? {
        return withContext(ioDispatcher) {
            // Returns the newest row whose status is exactly "success", or null if none.
            return@withContext siteSyncLogDao.findByStatus("success")
        }
    }

    /**
     * Insert site sync log to database
     */
    suspend fun insert(log: SiteSyncLog) {
        return withContext(ioDispatcher) {
            // An existing row with the same identifier is replaced, not duplicated.
            return@withContext siteSyncLogDao.insert(log)
        }
    }

}
