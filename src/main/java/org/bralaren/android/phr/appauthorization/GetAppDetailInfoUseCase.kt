/*
 * Builds an AppDetailInfo for one app ID by feeding repository updates into a reducer actor and
 * publishing each built detail on a channel. invoke creates the channels, builds the actor, ties
 * closing of the detail channel to the actor's input, starts the collectors in setupActorChannel
 * and forwards incoming AppAuthUtils requests. setupActorChannel sends the interface elements once
 * and, for each emitted current user, starts three collectors (connection, data query logs,
 * consents) that send actions into the actor. The actor folds actions into InternalState with
 * reduceState and turns each state into a detail with buildDetail.
 */
package org.bralaren.android.phr.appauthorization

import timber.log.Timber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.UNLIMITED
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.android.phr.util.toLocalDate

class GetAppDetailInfoUseCase(
    private val logRepository: LogRepository,
    private val interappRepository: InterappRepository,
    private val userRepository: UserRepository
) {

    /**
     * Holds the reducer, the detail builder and the factory that starts the actor over
     * InternalState.
     */
    private class Actor {
        sealed class Action() {
            class Empty protected constructor(): Action()
            data class UpdateUser(val user: User): Action()
            data class UpdateConnection(val connection: Connection?): Action()
            data class UpdateAuthConsents(val authorizationConsents: List<AuthorizationConsent>): Action()
            data class UpdateDataQueryLogs(val logs: List<DataQueryRequestLogWithResponses>): Action()
            data class UpdateClientAppInterfaceElements(val elements: ClientApplicationInterfaceElements): Action()
            object Reset: Action()
        }

        /**
         * A null list means that data has not arrived yet for the current user.
         * connectionWasFetched becomes true only through Reset, which lets buildDetail tell a
         * missing connection from one not yet loaded.
         */
        private data class InternalState(
            val appId: String,
            val currentUser: User?,
            val connection: Connection?,
            val successfulAuthConsents: List<AuthorizationConsent>?,
            val dataAccessEvents: List<DataQueryRequestLogWithResponses>?,
            val connectionWasFetched: Boolean,
            val numberOfAccessEventsToDisplay: Int?,
            val clientAppInterfaceElements: ClientApplicationInterfaceElements?
        )

        companion object {

            /**
             * Pure function: each action replaces one field through copy, except UpdateUser, which
             * clears all per-user data but keeps appId, the event limit and the interface
             * elements, since those depend only on the app.
             */
            private fun reduceState(state: InternalState, action: Action): InternalState {
                val nextState = when(action) {
                    is Action.Empty -> state
                    is Action.UpdateUser -> {
                        // A new user invalidates everything fetched for the previous one
                        InternalState(
                            appId = state.appId,
                            currentUser = action.user,
                            connection = null,
                            successfulAuthConsents = null,
                            dataAccessEvents = null,
                            connectionWasFetched = false,
                            numberOfAccessEventsToDisplay = state.numberOfAccessEventsToDisplay,
                            clientAppInterfaceElements = state.clientAppInterfaceElements
                        )
                    }
                    is Action.UpdateConnection -> {
                        state.copy(connection = action.connection)
                    }
                    is Action.UpdateAuthConsents -> {
                        state.copy(
                            successfulAuthConsents = action.authorizationConsents
                        )
                    }
                    is Action.UpdateDataQueryLogs -> {
                        state.copy(dataAccessEvents = action.logs)
                    }
                    is Action.UpdateClientAppInterfaceElements -> {
                        state.copy(clientAppInterfaceElements = action.elements)
                    }
                    is Action.Reset -> {
                        // setupActorChannel sends Reset right after every UpdateConnection, so
                        // once this flag is true a null connection means no connection exists.
                        state.copy(connectionWasFetched = true)
                    }
                }
                return nextState
            }

            /**
             * Returns null until there is a user, a non-empty consent list and a fetched
             * connection. With no connection the type is Revoked and the scopes come from the
             * newest consent. Otherwise the type is Existing with the connection's oldest matching
             * consent, and the scopes come from its newest one.
             */
            private fun buildDetail(state: InternalState): AppDetailInfo? {
                val user = state.currentUser ?: return null
                val consents = state.successfulAuthConsents ?: return null
                if (consents.isEmpty() || !state.connectionWasFetched) return null
                val connection = state.connection
                // maxBy cannot return null here because the empty case was already rejected above.
                val (connectionType, scopes) = if (connection == null) {
                    // Without a connection the scopes come from the latest consent
                    Pair(
                        ConnectionType.Revoked(state.appId),
                        consents.maxBy { it.createDate }!!.scopeRequest.scopes
                    )
                } else {
                    // If two consents share an identifier, the later one in the list wins.
                    val consentsByIdentifier = consents.associateBy { it.identifier }
                    val connectionConsents = connection.authorizationConsentIdentifiers
                        .mapNotNull { consentsByIdentifier[it] }
                        .sortedBy { it.createDate }
                    // Example: the connection lists consents a and b, and only c is loaded, so
                    // nothing matches and no detail is built. If a (date 1) and b (date 3) are
                    // loaded, the type uses a and the scopes come from b.
                    if (connectionConsents.isEmpty()) return null
                    Pair(
                        ConnectionType.Existing(connection, connectionConsents.first()),
                        connectionConsents.last().scopeRequest.scopes
                    )
                }
                // One event per day, counting distinct accessed records
                val dataAccessEvents = (state.dataAccessEvents ?: emptyList())
                    .groupBy { it.request.createDate.toLocalDate() }
                    .map { (date, logs) ->
                        DataAccessEvent(
                            date,
                            state.appId,
                            logs.flatMap { it.accessedRecordIdentifiers }.toSet().size
                        )
                    }
                    .sortedByDescending { it.date }
                // A null limit keeps every event. A limit larger than the list keeps the whole
                // list, while a negative limit makes take throw IllegalArgumentException.
                val limit = state.numberOfAccessEventsToDisplay
                return AppDetailInfo(
                    state.appId,
                    connectionType,
                    scopes,
                    user,
                    if (limit != null) dataAccessEvents.take(limit) else dataAccessEvents,
                    state.clientAppInterfaceElements
                )
            }

            /**
             * Starts the actor in scope with an empty state carrying appId and limit. It returns
             * the channel through which actions reach reduceState, and built details are sent to
             * modelOutChannel.
             */
            fun buildActor(
                appId: String,
                limit: Int?,
                scope: CoroutineScope,
                modelOutChannel: SendChannel<AppDetailInfo>
            ): SendChannel<Actor.Action> {
                return scope.genericReduxActor(
                    sendChannel = modelOutChannel,
                    // Set the initial state
                    initialState = InternalState(
                        appId = appId,
                        currentUser = null,
                        connection = null,
                        successfulAuthConsents = null,
                        dataAccessEvents = null,
                        connectionWasFetched = false,
                        numberOfAccessEventsToDisplay = limit,
                        clientAppInterfaceElements = null
                    ),
                    reducer = { state, action ->
                        reduceState(state, action)
                    },
                    transformer = { newState ->
                        buildDetail(newState)
                    },
                    onClose = {
                        Timber.i("Completed")
                    }
                )
            }
        }

    }

    private suspend fun requestHandler(action: AppAuthUtils, channel: SendChannel<Actor.Action>) {
        // Requests currently need no handling
    }

    private fun setupActorChannel(
        appId: String,
        coroutineScope: CoroutineScope,
        channel: SendChannel<Actor.Action>
    ) {
        // Fetched once, independent of the user. A null result sends nothing, so the elements stay
        // null in the state.
        coroutineScope.launch(Dispatchers.IO) {
            val elements = interappRepository.getInterfaceElements(appId)
            elements?.let {
                channel.send(
                    Actor.Action.UpdateClientAppInterfaceElements(it)
                )
            }
        }
        // collectLatest cancels the block for the previous user when a new one is emitted. The
        // inner coroutineScope makes the three launches its children, so the old user's collectors
        // are cancelled as well. A null user sends nothing, and the previous state remains.
        coroutineScope.launch(Dispatchers.Main) {
            userRepository.observeCurrentUser().collectLatest {
                user -> kotlinx.coroutines.coroutineScope { user?.let {
                    // Sent before the collectors start, so their actions reach the actor after the
                    // per-user fields have been cleared.
                    channel.send(Actor.Action.UpdateUser(it))
                    // app connection
                    this.launch(Dispatchers.IO) {
                        interappRepository.observeConnection(it.identifier, appId)
                            .collect{
                                channel.send(
                                    Actor.Action.UpdateConnection(
                                        it
                                    )
                                )
                                // Must follow the connection update so that buildDetail only ever
                                // sees the flag set together with the latest connection value.
                                channel.send(Actor.Action.Reset)
                            }
                    }
                    // data query request logs with responses
                    this.launch(Dispatchers.IO) {
                        // Logs from the last 500 days whose query matches appId for this user.
                        logRepository.observeDataQueryRequestLogsWithResponsesByQuery(
                            userIdentifier = it.identifier,
                            query = appId,
                            maxHistoricalDays = 500
                        ).map {
                            // Logs that accessed no records are dropped, and distinctUntilChanged
                            // skips lists equal to the previous one, which avoids rebuilding
                            // identical details.
                            it.filterNot { it.accessedRecordIdentifiers.isEmpty() }
                        }.distinctUntilChanged { old, new ->
                            old == new
                        }.flowOn(Dispatchers.IO).collect {
                            channel.send(
                                Actor.Action.UpdateDataQueryLogs(
                                    it
                                )
                            )
                        }
                    }
                    // Get Auth Consent Flow
                    this.launch(Dispatchers.IO) {
                        interappRepository.observeAuthorizationConsents(it.identifier, appId)
                            .map {
                                // Only canceled responses are removed; every other response counts
                                // toward the consents and scopes in buildDetail.
                                it.filterNot {
                                    // Filter out consents the user canceled
                                    it.userResponse == UserAuthorizationResponse.canceled
                                }
                            }
                            .collect{ consents ->
                                channel.send(Actor.Action.UpdateAuthConsents(consents))
                            }
                    }
                } }
            }
        }
    }

    /**
     * Returns the channel that accepts requests paired with the channel that emits details. Both
     * are unlimited, so sends into them do not suspend on a slow consumer.
     */
    operator fun invoke(appId: String, coroutineScope: CoroutineScope, limit: Int?): ChannelPair<AppAuthUtils, AppDetailInfo> {

        val modelOutChannel = Channel<AppAuthUtils>(capacity = UNLIMITED)
        val detailChannel = Channel<AppDetailInfo>(capacity = UNLIMITED)

        val modelInChannel = Actor.buildActor(
            appId,
            limit,
            coroutineScope,
            detailChannel
        )

        // When the consumer closes the detail channel, the actor's input is closed with the same
        // cause, which ends the actor.
        detailChannel.invokeOnClose {
            modelInChannel.close(cause = it)
        }

        // Runs after the actor exists, because every collector sends into modelInChannel.
        setupActorChannel(
            appId, coroutineScope,
            channel = modelInChannel
        )

        // Handle incoming requests
        coroutineScope.launch {
            // Each request is handed to requestHandler together with the actor's input channel,
            // until modelOutChannel is closed.
            modelOutChannel.consumeEach {
                requestHandler(
                    action = it,
                    channel = modelInChannel
                )
            }
        }
        return ChannelPair(
            modelOutChannel,
            detailChannel
        )
    }


}
