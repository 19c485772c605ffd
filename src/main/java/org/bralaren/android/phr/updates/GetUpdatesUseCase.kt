/*
 * Builds the model for an updates screen from a single reducer actor. Collectors on the user,
 * provider, log, sync-event and interapp repositories send actions into the actor, which keeps an
 * InternalState and turns it into an UpdatesModel. createStore wires this up: it creates the actor
 * with an all-null state, starts the collectors with setupActorChannel, and forwards incoming
 * UpdatesAction values through requestHandler. Per-user collectors run as children of one job,
 * which is cancelled and joined before the actor learns of a new user; the provider list is
 * collected for the whole life of the scope. The view state groups finished sync events and data
 * query logs by day, and pairs each linked provider with its last counting sync and the date of
 * its next allowed sync.
 */
package org.bralaren.android.phr.updates

import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.collapseByProvider
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.android.phr.util.toDate
import org.bralaren.android.phr.util.toLocalDate

/**
 * Owns the repositories the store reads from; each call to createStore builds an independent actor
 * and set of collectors on the caller's scope.
 */
class GetUpdatesUseCase(
    val userRepository: UserRepository,
    val logRepository: LogRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    val interappRepository: InterappRepository
){
    private val tag: String by lazy { GetUpdatesUseCase::class.java.simpleName }

    /**
     * Holds the reducer logic: a pure reduce step plus buildViewState, joined into an actor by
     * createActor through genericReduxActor.
     */
    private class UpdatesReducer {

        /**
         * Each action, except NoOpAction and UpdateCurrentUser, replaces exactly one InternalState
         * field with the data a collector just delivered.
         */
        sealed class Action{
            object NoOpAction: Action()
            data class UpdateCurrentUser(val currentUser: User?): Action()
            data class UpdateDataProviders(val dataProviders: List<DataProvider>): Action()
            data class UpdateDataSyncEvents(val dataSyncEvents: List<DataSyncEvent>): Action()
            data class UpdateMostRecentProviderAuthLogs(val providerAuthLogs: List<ProviderAuthLog>): Action()
            data class UpdateAllProviderAuthLogs(val logs: List<ProviderAuthLog>): Action()
            data class UpdateExpiredProvidersNeedingAuth(
                val providerAuthLogs: List<ProviderAuthLog>
            ): Action()
            data class UpdateDataQueryLogs(
                val dataQueryRequestWithResponseLogWithResponses: List<DataQueryRequestLogWithResponses>
            ): Action()
            data class UpdateAppInterfaceElements(
                val interfaceElements: List<ClientApplicationInterfaceElements>
            ): Action()
            /**
             * Kept as a set because the view state only tests membership, both for filtering
             * finished events and for the per-provider in-progress flag.
             */
            data class UpdateInProgressDataSyncEventIdentifiers(
                val dataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
            ): Action()
            data class UpdateLastDataSyncEventIdentifiers(
                val identifiers: List<DataSyncEventIdentifier>
            ): Action()
        }

        /**
         * A null field means its source has not reported yet for the current user; buildViewState
         * reads those nulls as loading rather than as empty data.
         */
        data class InternalState(
            val currentUser: User?,
            val dataProviderMap: Map<Identifier<DataProvider>, DataProvider>?,
            val dataSyncEvents: List<DataSyncEvent>?,
            val currentlyLinkedMostRecentProviderAuthLogs: List<ProviderAuthLog>?,
            val allProviderAuthLogs: Map<Identifier<DataProvider>, List<ProviderAuthLog>>?,
            val expiredProvidersAuthLogs: List<ProviderAuthLog>?,
            val dataQueryRequestWithResponseLogWithResponses: List<DataQueryRequestLogWithResponses>?,
            val appInterfaceElements: Map<String, ClientApplicationInterfaceElements>?,
            val inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>?,
            val lastDataSyncEventIdentifiers: Map<Identifier<DataProvider>, DataSyncEventIdentifier>?
        )

        companion object {
            /**
             * List payloads are stored as given or re-keyed: providers by identifier, interface
             * elements by appId, last sync identifiers by providerId, auth logs grouped by
             * providerId. With associateBy, a duplicate key keeps the last element, so two
             * identifiers for one provider leave only the later one in the list.
             */
            private fun reduce(currentState: InternalState, action: Action): InternalState = when (action) {
                is Action.NoOpAction -> currentState
                // a new user keeps only the known providers, everything else is reloaded
                is Action.UpdateCurrentUser -> InternalState(
                    action.currentUser,
                    currentState.dataProviderMap,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
                is Action.UpdateInProgressDataSyncEventIdentifiers -> currentState.copy(
                    inProgressDataSyncEventIdentifiers = action.dataSyncEventIdentifiers
                )
                is Action.UpdateAllProviderAuthLogs -> currentState.copy(
                    allProviderAuthLogs = action.logs.groupBy { it.providerId }
                )
                is Action.UpdateDataProviders -> currentState.copy(
                    dataProviderMap = action.dataProviders.associateBy { it.identifier }
                )
                is Action.UpdateDataSyncEvents -> currentState.copy(
                    dataSyncEvents = action.dataSyncEvents
                )
                is Action.UpdateLastDataSyncEventIdentifiers -> currentState.copy(
                    lastDataSyncEventIdentifiers = action.identifiers.associateBy { it.providerId }
                )
                is Action.UpdateDataQueryLogs -> currentState.copy(
                    dataQueryRequestWithResponseLogWithResponses = action.dataQueryRequestWithResponseLogWithResponses
                )
                is Action.UpdateExpiredProvidersNeedingAuth -> currentState.copy(
                    expiredProvidersAuthLogs = action.providerAuthLogs
                )
                is Action.UpdateMostRecentProviderAuthLogs -> currentState.copy(
                    currentlyLinkedMostRecentProviderAuthLogs = action.providerAuthLogs
                )
                is Action.UpdateAppInterfaceElements -> currentState.copy(
                    appInterfaceElements = action.interfaceElements.associateBy { it.appId }
                )
            }

            /**
             * Drops events still in progress, groups the rest by the local date of fetchedTime,
             * and collapses each day's events per provider with collapseByProvider. It then turns
             * each collapsed event into a DataProviderSyncSummary; events whose provider is not in
             * dataProviderMap are skipped.
             */
            private fun buildDailyUpdateSummaries(
                dataProviderMap: Map<Identifier<DataProvider>, DataProvider>?,
                dataSyncEvents: List<DataSyncEvent>?,
                dataQueryLogs: List<DataQueryRequestLogWithResponses>?,
                appInterfaceElements: Map<String, ClientApplicationInterfaceElements>?,
                inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>?
            ): List<DailyUpdateSummary>? {
                // If providers, sync events or in-progress identifiers are still null, no
                // summaries are built and the null makes buildViewState report loading; missing
                // query logs or interface elements are read as empty instead.
                if (
                    dataProviderMap == null ||
                    dataSyncEvents == null ||
                    inProgressDataSyncEventIdentifiers == null
                ) return null

                // finished sync events, grouped by the day they were fetched and collapsed per provider
                val providerDataGroupsByDate = dataSyncEvents
                    .filter { event -> !inProgressDataSyncEventIdentifiers.contains(event.identifier) }
                    .groupBy { event -> event.identifier.fetchedTime.toLocalDate() }
                    .mapValues { (date, events) -> events.collapseByProvider(date.toDate()).toList() }
                    .mapValues { (_, events) ->
                        events.mapNotNull { event ->
                            dataProviderMap[event.identifier.providerId]?.let { provider ->
                                val recordsSummaries = event.recordCountsByType.toList()
                                    .mapNotNull { (recordType, recordCount) ->
                                        when (recordType) {
                                            // diagnostic reports only count as lab results when the event
                                            // has no lab results of its own
                                            FHIRRecordType.DiagnosticReports -> when (
                                                event.recordCountsByType[FHIRRecordType.LaboratoryResults]
                                            ) {
                                                // For example, DiagnosticReports 3 with no
                                                // LaboratoryResults entry (or with 0) yields
                                                // LabResults 3; with LaboratoryResults 5 the
                                                // DiagnosticReports entry is dropped and only the
                                                // LaboratoryResults entry goes through
                                                // findForRecordType.
                                                null, 0 -> RecordViewType.LabResults to recordCount
                                                else -> null
                                            }
                                            else -> RecordViewType.Companion.findForRecordType(recordType)?.let { recordViewType ->
                                                recordViewType to recordCount
                                            }
                                        }
                                    }.groupBy {
                                        // Pairs sharing a view type are summed into one
                                        // RecordSyncSummary, so two record types that both map to
                                        // one view type with counts 2 and 4 give a single summary
                                        // of 6, then sorted by the view type's natural order.
                                        it.first
                                    }.map { (recordViewType, counts) ->
                                        RecordSyncSummary(recordViewType, counts.sumOf { it.second })
                                    }.sortedBy { it.recordViewType }
                                // A provider event whose record types all map to nothing gives no
                                // summary, so it does not appear under that day.
                                if (recordsSummaries.isNotEmpty())
                                    DataProviderSyncSummary(provider, event.identifier, recordsSummaries)
                                else
                                    null
                            }
                        }
                    }

                // data query logs that returned records, grouped by the day of the request
                val dataQueryLogsByDate = dataQueryLogs?.filter { dataQueryLog ->
                    dataQueryLog.responses.isNotEmpty() &&
                        dataQueryLog.responsesWithRecords.any { response ->
                            response.recordLogs.isNotEmpty()
                        }
                }?.groupBy { dataQueryLog ->
                    dataQueryLog.request.createDate.toLocalDate()
                } ?: emptyMap()

                // Removes days whose collapsed events were all dropped, for an unknown provider or
                // no mapped records, so such days only appear if they also have query logs.
                val nonEmptyProviderDataGroupsByDate = providerDataGroupsByDate.filter { it.value.isNotEmpty() }

                // Each day with either provider groups or query logs gets one summary. For
                // example, query logs on one day and sync groups on the next give two summaries,
                // the later day first, because the final sort is newest first.
                return (dataQueryLogsByDate.keys + nonEmptyProviderDataGroupsByDate.keys).sorted().map { date ->
                    val providerDataGroups = nonEmptyProviderDataGroupsByDate[date] ?: emptyList()
                    // A day taken only from provider groups gets no client app ids, and a day
                    // taken only from query logs gets no provider groups.
                    val dateDataQueryLogs = dataQueryLogsByDate[date] ?: emptyList()
                    val interfaceElements = appInterfaceElements ?: emptyMap()
                    // App ids come from the day's requests, nulls dropped and sorted; a repeated
                    // appId stays repeated, once per request.
                    val clientAppIds = dateDataQueryLogs.map { dataQueryLog ->
                        dataQueryLog.request.appId
                    }.filterNotNull().sorted()
                    DailyUpdateSummary(date, providerDataGroups, clientAppIds)
                }.sortedByDescending { it.date }
            }

            /**
             * Computes the UpdatesModel from scratch on every state, so it must only read state;
             * the actor calls it after each reduction.
             */
            private fun buildViewState(state: InternalState): UpdatesModel {
                val dailyUpdateSummaries = buildDailyUpdateSummaries(
                    state.dataProviderMap,
                    state.dataSyncEvents,
                    state.dataQueryRequestWithResponseLogWithResponses,
                    state.appInterfaceElements,
                    state.inProgressDataSyncEventIdentifiers
                )

                val dataProviderMap = state.dataProviderMap
                val currentlyLinkedLogs = state.currentlyLinkedMostRecentProviderAuthLogs
                // Stays null until both providers and the most recent auth logs are known; an auth
                // log whose provider is not in the map is left out.
                val linkedProviderStatuses = if (dataProviderMap != null && currentlyLinkedLogs != null) {
                    currentlyLinkedLogs.mapNotNull { providerAuthLog ->
                        val provider = dataProviderMap[providerAuthLog.providerId] ?: return@mapNotNull null
                        // A var so a sync that predates the provider's last deletion can be
                        // cleared below.
                        var lastDataSyncEventIdentifier =
                            state.lastDataSyncEventIdentifiers?.get(providerAuthLog.providerId)
                        if (lastDataSyncEventIdentifier != null) {
                            // a sync from before the provider was last deleted no longer counts
                            val lastDeletedLog = state.allProviderAuthLogs?.get(providerAuthLog.providerId)
                                ?.filter { log ->
                                    when (log.authStatus) {
                                        // Only deleted entries count here; the other statuses do
                                        // not reset the sync history.
                                        DataProviderAuthStatus.active,
                                        DataProviderAuthStatus.needsVerification,
                                        DataProviderAuthStatus.needsAuth,
                                        DataProviderAuthStatus.intentionallyDisconnected -> false
                                        DataProviderAuthStatus.deleted -> true
                                    }
                                }
                                ?.maxByOrNull { log -> log.createDate }
                            // For example, a deleted log created at 10:00 and a last sync fetched
                            // at 09:00 clear the sync, and so does a deletion at exactly the same
                            // time, because the test is >=.
                            if (lastDeletedLog != null &&
                                lastDeletedLog.createDate >= lastDataSyncEventIdentifier.fetchedTime
                            ) {
                                lastDataSyncEventIdentifier = null
                            }
                        }
                        // A provider counts as syncing if any in-progress identifier carries its
                        // id; the flag is false while that state is still null.
                        val isSyncInProgress = state.inProgressDataSyncEventIdentifiers
                            ?.map { it.providerId }
                            ?.toSet()
                            ?.contains(providerAuthLog.providerId)
                            ?: false
                        val nextSyncDate = if (lastDataSyncEventIdentifier != null)
                            // Adds the provider's minimum refresh interval to the last fetch time.
                            // For example, fetchedTime 1,000,000 ms plus 3600 s gives 1,000,000 +
                            // 3,600,000 = 4,600,000 ms.
                            Date(lastDataSyncEventIdentifier.fetchedTime.time + provider.minActiveAllowedRefreshIntervalSeconds * 1000)
                        else
                            Date(0L)
                        DataProviderWithCurrentState(
                            provider,
                            providerAuthLog,
                            lastDataSyncEventIdentifier,
                            isSyncInProgress,
                            nextSyncDate
                        )
                    }
                } else null

                // Loading lasts until there is a user and both the summaries and the linked
                // provider statuses can be built.
                val isLoading = state.currentUser == null ||
                    dailyUpdateSummaries == null ||
                    linkedProviderStatuses == null

                // build expired auth providers from auth logs, one per provider
                val expiredProviders = state.expiredProvidersAuthLogs
                    ?.distinctBy { it.providerId }
                    ?.mapNotNull { providerAuthLog ->
                        state.dataProviderMap?.get(providerAuthLog.providerId)?.let { provider ->
                            DataProviderWithAuthLog(provider, providerAuthLog)
                        }
                    }

                // Null maps, lists and sets become empty here, so only the summaries and linked
                // statuses can reach the model as null.
                return UpdatesModel(
                    isLoading,
                    state.currentUser,
                    dailyUpdateSummaries,
                    linkedProviderStatuses,
                    state.dataProviderMap ?: emptyMap(),
                    expiredProviders ?: emptyList(),
                    state.appInterfaceElements ?: emptyMap(),
                    state.inProgressDataSyncEventIdentifiers ?: emptySet()
                )
            }

            /**
             * Returns the channel that actions are sent into; each resulting UpdatesModel goes to
             * sendChannel.
             */
            fun createActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<UpdatesModel>,
                initialState: InternalState
            ): SendChannel<Action> = coroutineScope.genericReduxActor(
                initialState = initialState,
                reducer = { state, action -> reduce(state, action) },
                transformer = { state -> buildViewState(state) },
                sendChannel = sendChannel
            )
        }
    }

    companion object {
        /**
         * Of the incoming UpdatesAction values, only Idle reaches the actor, as NoOpAction, which
         * leaves the state unchanged; the others are dropped here.
         */
        private suspend fun requestHandler(
            action: UpdatesAction,
            sendChannel: SendChannel<UpdatesReducer.Action>
        ) {
            when (action) {
                is UpdatesAction.Idle -> sendChannel.send(UpdatesReducer.Action.NoOpAction)
                else -> {}
            }
        }
    }

    /** The reducer's action for a message of the per-user collectors (UpdatesMessages). */
    private fun toAction(update: Any): UpdatesReducer.Action = when (update) {
        is ProviderAuthLogsUpdate -> UpdatesReducer.Action.UpdateAllProviderAuthLogs(update.providerAuthLogs)
        is ActiveProviderAuthLogsUpdate -> UpdatesReducer.Action.UpdateMostRecentProviderAuthLogs(update.providerAuthLogs)
        is NeedsAuthProviderAuthLogsUpdate -> UpdatesReducer.Action.UpdateExpiredProvidersNeedingAuth(update.providerAuthLogs)
        is ClientElementsUpdate -> UpdatesReducer.Action.UpdateAppInterfaceElements(update.elements)
        is DataSyncEventsUpdate -> UpdatesReducer.Action.UpdateLastDataSyncEventIdentifiers(update.dataSyncEvents)
        else -> UpdatesReducer.Action.NoOpAction
    }

    /**
     * Starts two independent collectors: one follows the current user and restarts all per-user
     * sources, the other feeds the provider list.
     */
    private fun setupActorChannel(
        coroutineScope: CoroutineScope,
        sendChannel: SendChannel<UpdatesReducer.Action>
    ) {
        coroutineScope.launch(context = Dispatchers.Default) {
            var userJob: Job? = null
            // Keyed on identifier, so a re-emitted user with the same identifier neither restarts
            // the sources nor replaces currentUser in the state.
            userRepository.observeCurrentUser().distinctUntilChangedBy { it?.identifier }.collect { currentUser ->
                // The previous user's sources stop before the actor gets the new user.
                userJob?.cancelAndJoin()
                sendChannel.send(UpdatesReducer.Action.UpdateCurrentUser(currentUser))
                // Each user's sources start once the actor has the user, as its own jobs.
                val identifier = currentUser?.identifier ?: return@collect
                // Unbounded, so the three message producers never suspend on send while the
                // forwarder below waits on the actor.
                val updates = Channel<Any>(Channel.UNLIMITED)
                // The sources are children of this one job, so the cancelAndJoin above stops all
                // of them at once.
                userJob = coroutineScope.launch {
                // Passes every message through toAction in arrival order; an unrecognised message
                // reaches the actor as NoOpAction.
                launch { for (update in updates) sendChannel.send(toAction(update)) }
                launch { ProviderAuthGroupsSuspendLambda(identifier, this@GetUpdatesUseCase, updates).run() }
                launch { InterappElementsSuspendLambda(identifier, this@GetUpdatesUseCase, updates).run() }
                launch { DataSyncEventsSuspendLambda(identifier, this@GetUpdatesUseCase, updates).run() }
                // The repository flows are collected on the IO dispatcher and send their actions
                // directly to the actor, without toAction.
                launch(Dispatchers.IO) {
                    fhirRecordsDataSourceRepository.getSyncEvents(identifier).collect {
                        sendChannel.send(UpdatesReducer.Action.UpdateDataSyncEvents(it))
                    }
                }
                launch(Dispatchers.IO) {
                    logRepository.observeDataSyncEventIdentifiers(identifier).collect {
                        // Turns the list into the set that the state and the view state use.
                        sendChannel.send(UpdatesReducer.Action.UpdateInProgressDataSyncEventIdentifiers(it.toSet()))
                    }
                }
                launch(Dispatchers.IO) {
                    logRepository.observeDataQueryRequestLogsWithResponses(identifier).collect {
                        sendChannel.send(UpdatesReducer.Action.UpdateDataQueryLogs(it))
                    }
                }
                }
            }
        }
        // Independent of the user, so its provider map survives a user change, which is why
        // UpdateCurrentUser keeps dataProviderMap.
        coroutineScope.launch(context = Dispatchers.Default) {
            dataProviderRepository.observeDataProviders().collect { dataProviders ->
                sendChannel.send(UpdatesReducer.Action.UpdateDataProviders(dataProviders))
            }
        }
    }

    /**
     * Returns the intent channel for the caller to send into and the model channel to read from.
     */
    fun createStore(coroutineScope: CoroutineScope): ChannelPair<UpdatesAction, UpdatesModel> {
        // Unbounded, so a caller sending intents never suspends, even while the actor is busy.
        val internalIntentChannel = Channel<UpdatesAction>(Channel.UNLIMITED)
        val returnModelChannel = Channel<UpdatesModel>(Channel.UNLIMITED)
        // Starts with every field null, so the first model reports loading.
        val reduced = UpdatesReducer.createActor(
            coroutineScope,
            returnModelChannel,
            UpdatesReducer.InternalState(null, null, null, null, null, null, null, null, null, null)
        )
        // Closing the model channel also closes the actor's input.
        returnModelChannel.invokeOnClose { reduced.close() }

        setupActorChannel(
            coroutineScope,
            reduced
        )

        // Feeds intents to requestHandler one at a time, in the order received, until the intent
        // channel is closed.
        coroutineScope.launch {
            for (action in internalIntentChannel) {
                requestHandler(action, reduced)
            }
        }

        return ChannelPair(
            internalIntentChannel,
            returnModelChannel
        )
    }

    /**
     * A second actor with its own action and state types; it shares nothing with UpdatesReducer or
     * the store built by createStore.
     */
    class UpdatesActor {

        private val tag: String by lazy { UpdatesActor::class.java.simpleName }

        /**
         * Every action carries one list and exposes it through a getter; reduce handles exactly
         * these three.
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

        /**
         * Unlike UpdatesReducer.InternalState, every field except currentUser is non-null, so the
         * initial state must supply empty collections.
         */
        data class InternalState(
            val currentUser: User?,
            val dataProviderMap: Map<Identifier<DataProvider>, DataProviderWithAuthLog>,
            val dataSyncEvents: List<DataSyncEventIdentifier>,
            val allProviderAuthLogs: List<DataProviderWithAuthLog>,
            val currentlyLinkedMostRecentProviderAuthLogs: List<DataProviderWithAuthLog>,
            val expiredProvidersAuthLogs: List<DataProviderWithAuthLog>,
            val dataQueryRequestWithResponseLogWithResponses: List<DataQueryRequestLogWithResponses>,
            val appInterfaceElements: List<ClientApplicationInterfaceElements>,
            val inProgressDataSyncEventIdentifiers: List<DataSyncEventIdentifier>,
            val lastDataSyncEventIdentifiers: List<DataSyncEventIdentifier>
        ) {
        }

        companion object {

            /**
             * Reduces each action into the state, then sends the presented state to updates.
             */
            fun buildActor(
                scope: CoroutineScope,
                initialState: InternalState,
                updates: SendChannel<InternalState>
            ): SendChannel<Action> {
                val reducer: suspend (InternalState, Action) -> InternalState =
                    { state, action -> reduce(state, action) }
                val presenter: suspend (InternalState) -> InternalState =
                    { state -> prepareForDisplay(state) }

                // The state lives only inside the actor coroutine, so actions are applied one at a
                // time in the order they arrive.
                return scope.actor {
                    var state = initialState
                    for (action in channel) {
                        state = reducer(state, action)
                        // A state is sent after every action, so the receiver sees each
                        // intermediate state and not just the latest one.
                        updates.send(presenter(state))
                    }
                }
            }

            /**
             * Each action replaces one list wholesale with its payload; the other fields are
             * copied unchanged.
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
             * Returns the state as is, so what the actor sends is exactly the reduced state.
             */
            private fun prepareForDisplay(state: InternalState): InternalState = state

            /**
             * A Comparator over DataTypeWithSummaries for sorting.
             */
            class ByDescendingCount : Comparator<DataTypeWithSummaries> {
                override fun compare(
                    o1: DataTypeWithSummaries,
                    o2: DataTypeWithSummaries
                ): Int {
                    // Swapping o1 and o2 reverses the order, so a higher dataTypeViewType sorts
                    // first.
                    return compareValues(o2.dataTypeViewType, o1.dataTypeViewType)
                }
            }

            /**
             * Orders summaries by the text of recordViewType.name, rather than by the view type's
             * natural order used in buildDailyUpdateSummaries.
             */
            class ByRecordViewTypeName : Comparator<RecordSyncSummary> {
                override fun compare(
                    o1: RecordSyncSummary,
                    o2: RecordSyncSummary
                ): Int {
                    // String comparison is case-sensitive and character by character.
                    return compareValues(o1.recordViewType.name, o2.recordViewType.name)
                }
            }
        }
    }
}
