/*
 * Streams the parts of a daily summary for one app into a channel. It sends the app id first, then
 * follows the current user. For each distinct user it starts coroutines in the caller's scope: one
 * sends that user's query logs for the summary day, and one sends the app connection with its
 * earliest consent. A new user cancels the previous user's work. invoke suspends for as long as
 * the user flow runs.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import java.util.Date
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.areUserIdsEqual
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase.ActorMessage.DailySummaryEvent

class SetupDailySummaryActor(
    private val useCase: GetSingleUpdatesBatchUseCase,
    private val channel: SendChannel<DailySummaryEvent>,
    private val appId: String,
    private val sortKey: org.threeten.bp.LocalDate
) {
    suspend operator fun invoke(listeningScope: CoroutineScope) {
        //listen to the user publisher
        channel.send(DailySummaryEvent.StringArgEvent(appId))
        // Holds the current user's work so the next user emission can cancel it; it stays null
        // until a non-null user arrives.
        var userJob: Job? = null
        // Only emissions that areUserIdsEqual judges different reach collect, so the same user
        // emitted again does not restart the work.
        useCase.userRepository.observeCurrentUser().distinctUntilChanged(::areUserIdsEqual).flowOn(Dispatchers.IO).collect { user ->
            userJob?.cancel()
            // A null user is still sent to the channel but starts no work.
            channel.send(DailySummaryEvent.UserEvent(user))
            if (user != null) {
                userJob = listeningScope.launch {
                    launch(Dispatchers.Default) {
                        val (start, end) = useCase.getDateRange(sortKey)
                        // work on the computed date range in a child coroutine
                        launch {
                            // The arguments go end first, matching the parameter order of
                            // RecordLogFetchLambda.
                            RecordLogFetchLambda(end, start, user)
                        }
                    }

                    //listen to the connection publisher
                    launch(Dispatchers.IO) {
                        useCase.interappRepository.observeConnection(user.identifier, appId).flowOn(Dispatchers.Default)
                            .collect { connection ->
                                if (connection != null) {
                                    channel.send(DailySummaryEvent.ConnectionEvent(connection))
                                    //pick the earliest consent of this connection
                                    val consentList =  useCase.interappRepository.getAuthorizationConsents(connection.authorizationConsentIdentifiers)
                                    // On an empty consent list minByOrNull gives null, so no
                                    // ConsentEvent is sent.
                                    consentList.minByOrNull { it.createDate }?.let { earliestConsent ->
                                        channel.send(DailySummaryEvent.ConsentEvent(earliestConsent))
                                    }
                                }
                                // Sent after every connection emission, including a null
                                // connection.
                                channel.send(DailySummaryEvent.EmptyEvent)
                            }
                    }
                }
            }
        }
    }

    /**
     * Sends the app's data query logs of the summary day for [user], again whenever they change.
     * The range comes end first, as the caller passes it.
     */
    private suspend fun RecordLogFetchLambda(end: Date, start: Date, user: User) {
        // This collection runs until the user's job is cancelled.
        useCase.logRepository.observeDataQueryRequestLogsInRange(user.identifier, appId, start, end)
            .collect { logs -> channel.send(DailySummaryEvent.RecordLogsEvent(logs)) }
    }
}
