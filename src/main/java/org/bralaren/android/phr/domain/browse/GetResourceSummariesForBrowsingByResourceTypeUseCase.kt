/*
 * Loads the current user's records of the configured types, groups them by record type with the
 * newest first, and builds summary info for the records the screen asks for. browse creates a
 * state actor and starts two coroutines. The first collects the users flow: on each new user it
 * resets the state and sends that user's record entries. The second reads the request channel,
 * fetches each requested record's resource, builds its summary and sends the successful ones to
 * the actor as one batch. The actor's reducer merges each batch into the matching entries by
 * record identifier. When user collection ends, the action channel is closed and the request
 * channel is cancelled.
 */
package org.bralaren.android.phr.domain.browse

import timber.log.Timber

import android.content.Context
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.FHIRRecordType
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.threeten.bp.LocalDate
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo
import org.bralaren.android.phr.domain.resource.stateActor
import org.bralaren.android.phr.model.ChannelPair

/**
 * Browses the current user's records of [recordTypes], grouped by record type, newest first, and
 * builds the summary lines the screen asks for. Constructor, entry point (browse), state, actions
 * and requests written from the members this class calls.
 */
class GetResourceSummariesForBrowsingByResourceTypeUseCase(
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val uiResourceManager: ResourceSummarizer,
    private val recordTypes: List<FHIRRecordType>,
) {

    private val logTag: String by lazy {
        GetResourceSummariesForBrowsingByResourceTypeUseCase::class.java.simpleName
    }

    /** One browsed record: its type and its summary line. */
    data class BrowseEntry(val recordType: FHIRRecordType, val summary: Summary) {
        /** The record's summary; date is the day it is filed under, info is null until built. */
        data class Summary(
            val userIdentifier: Identifier<User>,
            val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
            val date: LocalDate?,
            val info: ResourceSummaryInfo? = null,
        )
    }

    /**
     * requestHandler casts every request to Load, so a new subclass here would need handling
     * there.
     */
    sealed class ResourceSummariesRequest {
        /** Asks for the summary info of these records. */
        data class Load(val resourceSummaries: List<BrowseEntry.Summary>) : ResourceSummariesRequest()
    }

    class ResourceSummariesForBrowsingByResourceTypeActor {
        /** The current user and the browsed records grouped by record type. */
        data class State(
            val user: User? = null,
            val entriesByType: List<Pair<FHIRRecordType, List<BrowseEntry>>> = emptyList(),
        )

        /**
         * UpdateUser may reset the whole state, UpdateRecords replaces all groups, and
         * AddResourceSummaries only swaps summaries in entries that already exist.
         */
        sealed class Action {
            data class UpdateUser(val user: User?) : Action()
            data class UpdateRecords(val entries: List<BrowseEntry>) : Action()
            data class AddResourceSummaries(val resourceSummaries: List<BrowseEntry.Summary>) : Action()
        }

        companion object {
            /**
             * Groups follow the record type's own comparable order. In the entry comparator below,
             * null dates sort last, since compareValues ranks null lowest and that order is
             * reversed.
             */
            private val recordTypeComparator = compareBy<Pair<FHIRRecordType, *>> { it.first }

            // Newest entries first
            private val newestFirstComparator = compareByDescending<BrowseEntry> { it.summary.date }

            /**
             * Uses reduce as the reducer and handleStateChange as the onStateChanged hook. browse
             * uses the returned object's actions and states channels.
             */
            fun buildActor(scope: CoroutineScope, initialState: State) = scope.stateActor(
                initialState = initialState,
                reducer = { state: State, action: Action -> reduce(state, action) },
                onStateChanged = { state: State -> handleStateChange(state) }
            )

            /** A change of user drops the previous user's records; built summaries replace their entry's. */
            private fun reduce(state: State, action: Action): State = when (action) {
                is Action.UpdateUser ->
                    if (action.user?.identifier == state.user?.identifier) state.copy(user = action.user) else State(user = action.user)
                is Action.UpdateRecords -> state.copy(entriesByType = action.entries.groupBy { it.recordType }.toList())
                is Action.AddResourceSummaries -> {
                    // If the same record identifier appears twice, associateBy keeps the last
                    // summary. Summaries for records that are not in the state are dropped.
                    val built = action.resourceSummaries.associateBy { it.recordIdentifier }
                    // Keeps the order of groups and entries. For example, with entries A and B and
                    // a batch holding only B, B gets the new summary and A stays as it was.
                    state.copy(entriesByType = state.entriesByType.map { (type, entries) ->
                        type to entries.map { entry -> built[entry.summary.recordIdentifier]?.let { entry.copy(summary = it) } ?: entry }
                    })
                }
            }

            /** The state handed out: record types in their order, each type's entries newest first. */
            private fun handleStateChange(state: State): State = state.copy(
                entriesByType = state.entriesByType.sortedWith(recordTypeComparator)
                    .map { (type, entries) -> type to entries.sortedWith(newestFirstComparator) }
            )
        }
    }

    /**
     * Starts browsing for the users [users] emits: the response channel carries each new state,
     * the request channel takes the summaries the screen wants built. Both end with [scope].
     */
    fun browse(
        context: Context,
        scope: CoroutineScope,
        users: Flow<User?>
    ): ChannelPair<ResourceSummariesRequest, ResourceSummariesForBrowsingByResourceTypeActor.State> {
        // The actor runs in the caller's scope and starts from an empty state with no user.
        val actor = ResourceSummariesForBrowsingByResourceTypeActor.buildActor(
            scope,
            ResourceSummariesForBrowsingByResourceTypeActor.State()
        )
        // With an unlimited buffer, the screen's sends never suspend, even while an earlier Load
        // is still being built.
        val requests = Channel<ResourceSummariesRequest>(Channel.UNLIMITED)
        // Starts collecting users before requests are consumed, and links the request channel's
        // lifetime to that collection.
        setupActorChannel(scope, users, actor.actions, requests)
        // consumeEach handles requests one at a time, so a slow Load delays the next one.
        scope.launch { requests.consumeEach { requestHandler(context, it, actor.actions) } }
        // The screen sends requests on the first channel and receives each new state on the
        // second.
        return ChannelPair(requests, actor.states)
    }

    /** Sends the user, then the user's records of the browsed types (without summary info). */
    private suspend fun onUserChanged(
        user: User?,
        actionChannel: SendChannel<ResourceSummariesForBrowsingByResourceTypeActor.Action>
    ) {
        // UpdateUser is sent first so the reducer can drop the previous user's entries before the
        // new records arrive. A null user leaves the state with no entries.
        actionChannel.send(ResourceSummariesForBrowsingByResourceTypeActor.Action.UpdateUser(user))
        if (user == null) return
        // first() takes one snapshot of the records. Later changes in the repository are not
        // picked up until the user changes. A null summaryEpochDay gives a null date.
        val proxies = fhirRecordsDataSourceRepository.getRecordsByType(user.identifier, recordTypes.toTypedArray()).first()
        actionChannel.send(ResourceSummariesForBrowsingByResourceTypeActor.Action.UpdateRecords(proxies.map {
            BrowseEntry(it.fhirRecordType, BrowseEntry.Summary(it.userId, it.recordIdentifier, it.summaryEpochDay?.let(LocalDate::ofEpochDay)))
        }))
    }

    /** References are resolved within the summarised record. */
    private suspend fun buildResourceSummary(
        context: Context,
        resource: IBaseResource,
        summary: BrowseEntry.Summary
    ): BrowseEntry.Summary {
        // Resolves references only within this record's user and record identifiers. A null
        // recordType returns null without calling the repository.
        val resolver = object : ReferenceResolver {
            override suspend fun resolveReference(reference: IBaseReference, recordType: FHIRRecordType?): IBaseResource? {
                return fhirRecordsDataSourceRepository.resolveReference(
                    summary.userIdentifier, summary.recordIdentifier, reference, recordType ?: return null
                )
            }
        }
        // The identifiers are kept as they were, so the reducer can match this summary to its
        // entry.
        return summary.copy(info = uiResourceManager.buildSummaryInfo(context, resource, resolver))
    }

    private fun setupActorChannel(
        scope: CoroutineScope,
        users: Flow<User?>,
        actionChannel: SendChannel<ResourceSummariesForBrowsingByResourceTypeActor.Action>,
        requests: ReceiveChannel<ResourceSummariesRequest>
    ) {
        // onUserChanged runs inside collect, so the next distinct user waits until the current
        // one's records have been sent. A user with the same identifier but other changed fields
        // is filtered out and never reaches UpdateUser.
        scope.launch {
            // Only react when the signed-in user actually changes
            users.distinctUntilChanged { first, second -> first?.identifier == second?.identifier }
                .collect { user -> onUserChanged(user, actionChannel) }
        }.invokeOnCompletion { cause ->
            actionChannel.close(cause)
            // The collection can end because the flow completes, fails or the scope is cancelled.
            // In each case the actions channel is closed with the same cause, and cancelling the
            // requests channel ends the consumeEach loop in browse.
            requests.cancel()
        }
    }

    private suspend fun requestHandler(
        context: Context,
        request: ResourceSummariesRequest,
        actionChannel: SendChannel<ResourceSummariesForBrowsingByResourceTypeActor.Action>
    ) {
        val handler = CoroutineExceptionHandler { _, exception ->
            Timber.w(exception, "Caught exception")
        }
        coroutineScope {
            // supervisorScope returns only after its async child finishes, so each summary is
            // fetched and built before the next one starts. A child's failure stays in its
            // Deferred and does not cancel the others.
            val deferredSummaries = (request as ResourceSummariesRequest.Load).resourceSummaries.map { summary ->
                withContext(Dispatchers.IO) {
                    supervisorScope {
                        async(handler) {
                            // A record whose resource cannot be found gives null and is left out
                            // of the batch.
                            val resource = fhirRecordsDataSourceRepository.getResource(
                                summary.userIdentifier,
                                summary.recordIdentifier
                            ) ?: return@async null
                            // Building the summary runs on the Default dispatcher, while fetching
                            // the resource runs on IO.
                            withContext(Dispatchers.Default + handler) {
                                buildResourceSummary(context, resource, summary)
                            }
                        }
                    }
                }
            }
            // Failed or missing records are skipped
            val resourceSummaries = deferredSummaries.mapNotNull { deferred ->
                try {
                    // await rethrows a child's failure. Catching it here treats that record like a
                    // missing one.
                    deferred.await()
                } catch (e: Throwable) {
                    null
                }
            }
            // An empty batch sends nothing. For example, with three records requested, one missing
            // and one failing, a batch of one summary is sent.
            if (resourceSummaries.size > 0) {
                actionChannel.send(
                    ResourceSummariesForBrowsingByResourceTypeActor.Action.AddResourceSummaries(resourceSummaries)
                )
            }
        }
    }
}
