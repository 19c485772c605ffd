/*
 * Room-backed timeline log source. Writes run on the IO dispatcher, which defaults to
 * Dispatchers.IO and can be passed in instead.
 */
package org.bralaren.android.phr.data.log.timeline

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

class TimelineLogLocalDataSource(
    private val timelineLogDao: TimelineLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : TimelineLogDataSource {

    override suspend fun insert(log: TimelineLog) {
        withContext(ioDispatcher) {
            timelineLogDao.insert(log)
        }
    }

    /**
     * Not wrapped in withContext, because the call only returns the flow. The query runs when the
     * flow is collected.
     */
    override suspend fun getTimelineLogs(userIdentifier: Identifier<User>): Flow<List<TimelineLog>> {
        return timelineLogDao.getLogsForUser(userIdentifier)
    }
}
