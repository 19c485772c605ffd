/*
 * Streams what the view needs for the current user into the actor channel, running until the user
 * flow ends or the scope is cancelled. Each distinct user id sends a UserEvent. For a non-null
 * user it then starts a fetch of records of the given types, which sends a ResourceSummariesEvent.
 * The one piece of shared state is the job of the latest fetch, and each user change cancels it.
 */
package org.bralaren.android.phr.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.user.areUserIdsEqual
import org.bralaren.android.phr.browse.BrowseResourceSummaries.ActorMessage
import org.bralaren.android.phr.browse.BrowseResourceSummaries.ActorMessage.Event.ResourceSummariesEvent
import org.bralaren.android.phr.browse.BrowseResourceSummaries.ActorMessage.Event.UserEvent

/*
* Collects data needed to render the view. Works from start to completion
* of the coroutine.
* */
internal suspend inline fun CoroutineScope.collectActorChannel(
    browse: BrowseResourceSummaries,
    channel: SendChannel<ActorMessage>,
    recordTypes: List<FHIRRecordType>
) {
    // Holds the latest fetch so that the next user change can cancel it.
    var fetchJob: Job? = null
    browse.userRepository.observeCurrentUser()
        .flowOn(Dispatchers.Default)
        .distinctUntilChanged({ user1, user2 -> areUserIdsEqual(user1, user2)})
        .collect { user ->

            fetchJob?.cancel()
            // The user is sent before any records, so the receiver always sees the user change
            // first. A null user is sent too, and no fetch starts for it.
            channel.send(UserEvent(user))

            user?.let {

                fetchJob = launch(Dispatchers.IO) {
                    // The inner coroutine is a child of fetchJob, so cancelling fetchJob cancels
                    // it as well.
                    launch(Dispatchers.IO) {
                        val records =  (browse.fhirRecordsDataSourceRepository
                            .getRecordsByType(it.identifier, recordTypes.toTypedArray())
                            .first())

                        // If the user changed while the records were loading, this stops stale
                        // records from being sent.
                        ensureActive()
                        channel.send(ResourceSummariesEvent(records))

                    }
                }
            }
        }
}
