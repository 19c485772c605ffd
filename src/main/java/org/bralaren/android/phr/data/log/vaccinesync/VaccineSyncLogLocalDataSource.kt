/*
 * Room-backed sync log source that runs each DAO call on the supplied dispatcher.
 */
package org.bralaren.android.phr.data.log.vaccinesync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class VaccineSyncLogLocalDataSource(
    private val vaccineSyncLogDao: VaccineSyncLogDao,
    private val ioDispatcher: CoroutineDispatcher
) : VaccineSyncLogDataSource {

    override suspend fun insert(log: VaccineSyncLog) {
        withContext(ioDispatcher) {
            vaccineSyncLogDao.insert(log)
        }
    }

    /**
     * This method is not in the interface, so reading the newest successful sync needs this
     * concrete type. It returns null if no success row exists.
     */
    suspend fun getLatestSuccessful(): VaccineSyncLog? {
        return withContext(ioDispatcher) {
            vaccineSyncLogDao.getLatestByStatus("success")
        }
    }

}
