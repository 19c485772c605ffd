/*
 * Writes and reads conversion logs through the DAO, moving each call onto ioDispatcher, which
 * defaults to Dispatchers.IO, so callers need not switch threads themselves.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

class ConvertUnreadableDataLogLocalDataSource(private val convertUnreadableDataLogDao: ConvertUnreadableDataLogDao, private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO): ConvertUnreadableDataLogDataSource {
    override suspend fun insert(log: ConvertUnreadableDataLog) {
        withContext(ioDispatcher) {
            convertUnreadableDataLogDao.insert(log)
        }
    }

    /**
     * Filters by the literal "success", the same text Success.statusString yields; returns null
     * when the user has no such log.
     */
    suspend fun getLatestSuccessful(identifier: Identifier<User>): ConvertUnreadableDataLog? = withContext(ioDispatcher) {
        convertUnreadableDataLogDao.findLatestByUserAndStatus(identifier, "success")
    }

}
