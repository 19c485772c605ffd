/*
 * Contract for timeline logging: record an event, or observe one user's logs as a flow of lists.
 */
package org.bralaren.android.phr.data.log.timeline

import timeline.TimelineEvent
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier

interface TimelineLogRepository {
    suspend fun logEvent(timelineEvent: TimelineEvent)
    suspend fun getTimelineLogs(userIdentifier: Identifier): Flow<List<TimelineLog>>
}
