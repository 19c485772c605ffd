/*
 * An event to be noted on a user's timeline: the timeline entry it records, the user, and when it
 * happened. DefaultTimelineLogRepository.logEvent stores it as a TimelineLog row.
 */
package org.bralaren.android.phr.data.log.timeline

import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

data class TimelineEvent(
    val log: Entry,
    val userIdentifier: Identifier<User>,
    val createDate: Date
) {
    /**
     * The timeline entry, named by the identifier stored in log_identifier.
     */
    data class Entry(val identifier: String)
}
