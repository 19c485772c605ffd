/*
 * Storage contract for timeline logs: write one row, or get a per-user flow of rows.
 */
package org.bralaren.android.phr.data.log.timeline

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

interface TimelineLogDataSource {

    suspend fun insert(log: TimelineLog)

    suspend fun getTimelineLogs(userIdentifier: Identifier<User>): Flow<List<TimelineLog>>

}
