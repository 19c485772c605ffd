/*
 * Contract for timeline logging: record an event, or observe one user's logs as a flow of lists.
 */
package org.bralaren.android.phr.data.log.timeline

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

interface TimelineLogRepository {
    suspend fun logEvent(timelineEvent: TimelineEvent)
    suspend fun getTimelineLogs(userIdentifier: Identifier<User>): Flow<List<TimelineLog>>
}
