/*
 * Turns timeline events into stored log rows and reads them back per user. logEvent builds a
 * TimelineLog and passes it to the data source, and reads pass through to that same source.
 */
package org.bralaren.android.phr.data.log.timeline

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

class DefaultTimelineLogRepository(
    private val timelineLogDataSource: TimelineLogDataSource
) : TimelineLogRepository {

    override suspend fun getTimelineLogs(userIdentifier: Identifier<User>): Flow<List<TimelineLog>> {
        return timelineLogDataSource.getTimelineLogs(userIdentifier)
    }

    override suspend fun logEvent(timelineEvent: TimelineEvent) {
        // Only the event's log identifier, user and creation date are kept. Nothing else from the
        // event is stored.
        val log = TimelineLog(
            timelineLogIdentifier = timelineEvent.log.identifier,
            userIdentifier = timelineEvent.userIdentifier,
            createDate = timelineEvent.createDate
        )
        timelineLogDataSource.insert(log)
    }
}
