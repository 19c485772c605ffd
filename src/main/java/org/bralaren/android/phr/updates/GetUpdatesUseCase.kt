package org.bralaren.android.phr.updates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User

class GetUpdatesUseCase(
    private val currentUser: Flow<User?>,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val dataSyncEventsRepository: DataSyncEventsRepository
) {

    private val tag: String by lazy { GetUpdatesUseCase::class.java.simpleName }

    companion object {

        suspend fun requestHandler(
            action: UpdatesAction,
            channel: SendChannel<UpdatesActor.Action>
        ) {
        }
    }

    suspend operator fun invoke(
        requests: Channel<UpdatesAction>,
        actorChannel: SendChannel<UpdatesActor.Action>
    ) {
        // Closing the request channel also closes the actor
        requests.invokeOnClose { actorChannel.close(it) }

        coroutineScope {
            // `consumeEach` cancels `requests` when the loop ends or throws.
            requests.consumeEach { action ->
                requestHandler(action, channel = actorChannel)
            }
        }
    }

    fun setupActorChannel(
        scope: CoroutineScope,
        actorChannel: SendChannel<UpdatesActor.Action>
    ) {
        scope.launch {
            currentUser
                .distinctUntilChanged { old, new -> old?.identifier == new?.identifier }
                .collect { user ->
                    val identifier = user?.identifier ?: return@collect

                    // Each stream runs in its own child coroutine, so a slow stream never delays
                    // the others. Cancelling `scope` cancels all of them.
                    launch {
                        fhirRecordsDataSourceRepository.getSyncEvents(identifier).collect {
                            // `actor` uses a rendezvous mailbox by default, so each send waits
                            // until the actor takes the action. Sending after the actor is closed
                            // throws ClosedSendChannelException.
                            actorChannel.send(
                                UpdatesActor.Action.UpdateDataSyncEventsAction(
                                    dataSyncEvents = it
                                )
                            )
                        }
                    }

                    launch {
                        dataSyncEventsRepository.getInProgressDataSyncEventIdentifiers(identifier).collect {
                            actorChannel.send(
                                UpdatesActor.Action.UpdateInProgressDataSyncEventIdentifiersAction(
                                    dataSyncEventIdentifiers = it.toSet()
                                )
                            )
                        }
                    }

                    launch {
                        dataSyncEventsRepository.getDataQueryRequestLogsWithResponses(identifier)
                            .distinctUntilChanged(distinctDataQueryLogs)
                            .flowOn(kotlinx.coroutines.Dispatchers.IO)
                            .collect {
                                actorChannel.send(
                                    UpdatesActor.Action.UpdateDataQueryLogsAction(
                                        dataQueryRequestLogWithResponses = it
                                    )
                                )
                            }
                    }
                }
        }
    }

    class UpdatesActor {

        private val tag: String by lazy { UpdatesActor::class.java.simpleName }

        /**
         * Because Action is sealed, the `when` in `reduce` must cover every subclass, so a new
         * action needs its own branch there.
         */
        sealed class Action {
            class UpdateDataQueryLogsAction(
                private val dataQueryRequestLogWithResponses: List<DataQueryRequestLogWithResponses>
            ) : Action() {
                fun getDataQueryRequestLogWithResponses(): List<DataQueryRequestLogWithResponses> =
                    dataQueryRequestLogWithResponses
            }

            class UpdateDataSyncEventsAction(
                private val dataSyncEvents: List<DataSyncEventIdentifier>
            ) : Action() {
                fun getDataSyncEvents(): List<DataSyncEventIdentifier> = dataSyncEvents
            }

            class UpdateInProgressDataSyncEventIdentifiersAction(
                private val dataSyncEventIdentifiers: List<DataSyncEventIdentifier>
            ) : Action() {
                fun getDataSyncEventIdentifiers(): List<DataSyncEventIdentifier> =
                    dataSyncEventIdentifiers
            }
        }

        data class InternalState(
            val currentUser: User?,
            val dataProviderMap: Map<Identifier, DataProviderWithAuthLog>,
            val dataSyncEvents: List<DataSyncEventIdentifier>,
            val allProviderAuthLogs: List<DataProviderWithAuthLog>,
            val currentlyLinkedMostRecentProviderAuthLogs: List<DataProviderWithAuthLog>,
            val expiredProvidersAuthLogs: List<DataProviderWithAuthLog>,
            val dataQueryRequestWithResponseLogWithResponses: List<DataQueryRequestLogWithResponses>,
            val appInterfaceElements: List<AppInterfaceElement>,
            val inProgressDataSyncEventIdentifiers: List<DataSyncEventIdentifier>,
            val lastDataSyncEventIdentifiers: List<DataSyncEventIdentifier>
        ) {
        }

        companion object {

            fun buildActor(
                scope: CoroutineScope,
                initialState: InternalState,
                updates: SendChannel<InternalState>
            ): SendChannel<Action> {
                val reducer: suspend (InternalState, Action) -> InternalState =
                    { state, action -> reduce(state, action) }
                val presenter: suspend (InternalState) -> InternalState =
                    { state -> prepareForDisplay(state) }

                return scope.actor {
                    var state = initialState
                    // The actor's single coroutine handles actions strictly one at a time, so
                    // `state` is only ever read and written here and needs no locking.
                    for (action in channel) {
                        state = reducer(state, action)
                        // The state is reduced before it is presented and sent. `send` suspends
                        // until `updates` can take the value, which holds back the next action
                        // and, in turn, the producers sending to this actor.
                        updates.send(presenter(state))
                    }
                }
            }

            /**
             * Each action replaces exactly one list, and every other field is carried over
             * unchanged by `copy`.
             */
            private fun reduce(state: InternalState, action: Action): InternalState =
                when (action) {
                    is Action.UpdateDataQueryLogsAction -> state.copy(
                        dataQueryRequestWithResponseLogWithResponses = action.getDataQueryRequestLogWithResponses()
                    )
                    is Action.UpdateDataSyncEventsAction -> state.copy(
                        dataSyncEvents = action.getDataSyncEvents()
                    )
                    is Action.UpdateInProgressDataSyncEventIdentifiersAction -> state.copy(
                        inProgressDataSyncEventIdentifiers = action.getDataSyncEventIdentifiers()
                    )
                }

            /**
             * Passes the state through unchanged.
             */
            private fun prepareForDisplay(state: InternalState): InternalState = state

            class ByDescendingCount : Comparator<DataTypeWithSummaries> {
                override fun compare(
                    o1: DataTypeWithSummaries,
                    o2: DataTypeWithSummaries
                ): Int {
                    // The arguments are swapped, so the order is descending by `dataTypeViewType`.
                    return compareValues(o2.dataTypeViewType, o1.dataTypeViewType)
                }
            }

            class ByRecordViewTypeName : Comparator<RecordSyncSummary> {
                override fun compare(
                    o1: RecordSyncSummary,
                    o2: RecordSyncSummary
                ): Int {
                    // Ascending by the `name` string, using String ordering, which is
                    // case-sensitive.
                    return compareValues(o1.recordViewType.name, o2.recordViewType.name)
                }
            }
        }
    }
}
