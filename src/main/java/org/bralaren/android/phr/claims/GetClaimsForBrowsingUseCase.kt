/*
 * Builds a live, sorted list of claim summaries for the current user and exposes it as a pair of
 * channels: callers send sorting intents in and receive models out. Invoke creates an actor. Its
 * reducer folds actions into an internal state, and its selector turns each state into a sorted
 * model sent on the response channel. Two coroutines feed the actor. One forwards caller intents;
 * the other watches the current user and their records, then decrypts and classifies each record
 * in parallel before sending the finished summaries. A user change resets the claims data to null,
 * so the model flags missing data until new summaries arrive.
 */
package org.bralaren.android.phr.claims

import timber.log.Timber

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.getCHFhirClaimTypeCode
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.ui.claims.ClaimsCategory
import org.bralaren.android.phr.util.toDate
import org.threeten.bp.LocalDate

class GetClaimsForBrowsingUseCase(
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val userRepository: UserRepository,
    private val uiResourceManager: ResourceSummarizer,
) {
    companion object{
        /**
         * Sole record type passed as the type filter to getRecordsByType.
         */
        private val recordTypes = arrayOf(FHIRRecordType.ExplanationOfBenefit)

        /**
         * Turns one caller intent into an actor action on the response channel; a null intent
         * produces nothing.
         */
        private suspend fun requestHandler(
            request: ClaimsIntent?,
            responseChannel: SendChannel<ClaimsActor.ActorAction>) {
            when(request){
                null -> return
                is ClaimsIntent.ChangeSortingDirection ->
                    responseChannel.send(
                        ClaimsActor.ActorAction.UpdateSortingDirection(
                            direction = request.direction
                        )
                    )
            }
        }
    }

    /**
     * Requests a caller may send on the request channel; a sort direction change is the only one.
     */
    sealed class ClaimsIntent{
        data class ChangeSortingDirection(val direction: SortingDirection): ClaimsIntent()
    }

    private class ClaimsActor{
        /**
         * Actions the reducer folds into the state; Idle returns the state unchanged.
         */
        sealed class ActorAction{
            object Idle : ActorAction()
            data class UpdateCurrentUser(val currentUser: User?): ActorAction()
            data class UpdateResourceSummaryInfos(val summaries: List<ClaimSummaryRowData>): ActorAction()
            data class UpdateSortingDirection(val direction: SortingDirection): ActorAction()
        }
        /**
         * A null claimsData means summaries for the current user are not built yet, which differs
         * from an empty list meaning the user has no claims.
         */
        data class InternalState(
            val currentUser: User?,
            val claimsData: List<ClaimSummaryRowData>?,
            val sortingDirection: SortingDirection
        )

        companion object{
            /**
             * UpdateCurrentUser builds a fresh state rather than copying, so claims of a previous
             * user are dropped while the sorting direction carries over. The other actions change
             * exactly one field.
             */
            private fun reduce(state: InternalState, action: ActorAction): InternalState =
                when(action){
                    is ActorAction.Idle -> state
                    is ActorAction.UpdateCurrentUser -> InternalState(
                        currentUser = action.currentUser,
                        claimsData = null,
                        sortingDirection = state.sortingDirection
                    )
                    is ActorAction.UpdateResourceSummaryInfos -> state.copy(
                        claimsData = action.summaries
                    )
                    is ActorAction.UpdateSortingDirection -> state.copy(
                        sortingDirection = action.direction
                    )
                }

            /**
             * Sorting happens here on every emission, so a direction change re-sorts the held data
             * without rebuilding summaries. For example, rows with claimsDate values d1 < d2 come
             * out as d2, d1 under NEWEST_FIRST and as d1, d2 under OLDEST_FIRST. The second model
             * argument is derived from claimsData being null, because the sorted list is empty in
             * both the loading and no-claims cases.
             */
            private fun selectState(state: InternalState): ClaimsForBrowsingModel {
                val data = state.claimsData?: listOf()
                val sortedData = when(state.sortingDirection){
                    SortingDirection.NEWEST_FIRST -> data.sortedByDescending { it.claimsDate }
                    SortingDirection.OLDEST_FIRST -> data.sortedBy { it.claimsDate }
                }
                return ClaimsForBrowsingModel(
                    state.currentUser,
                    state.claimsData == null,
                    sortedData,
                    state.sortingDirection
                )
            }

            /**
             * Hands reduce and selectState to genericReduxActor and returns the channel that
             * accepts actions.
             */
            fun buildActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<ClaimsForBrowsingModel>,
                initialState: InternalState): SendChannel<ActorAction> {
                return coroutineScope.genericReduxActor(
                    initialState = initialState,
                    sendChannel = sendChannel,
                    reducer = { state, action -> reduce(state, action) },
                    transformer = { state -> selectState(state) },
                )
            }
        }
    }

    /**
     * Both channels are unbounded, so sends from the pipeline and the request loop do not wait on
     * a slow consumer. All work is launched in the given scope and ends when that scope is
     * cancelled.
     */
    operator fun invoke(
        coroutineScope: CoroutineScope,
        context: Context,
        initialSortingDirection: SortingDirection,
    ): ChannelPair<ClaimsIntent, ClaimsForBrowsingModel> {
        val requestChannel = Channel<ClaimsIntent>(Channel.UNLIMITED)
        val responseChannel = Channel<ClaimsForBrowsingModel>(Channel.UNLIMITED)
        val internalActorChannel = ClaimsActor.buildActor(
            coroutineScope,
            sendChannel = responseChannel,
            initialState = ClaimsActor.InternalState(
                currentUser = null,
                claimsData = null,
                sortingDirection = initialSortingDirection,
            )
        )
        // Closing the response channel closes the actor's input with the same cause, so the caller
        // can shut down the whole pipeline from its side.
        responseChannel.invokeOnClose {
            internalActorChannel.close(it)
        }
        setupActorChannel(coroutineScope, internalActorChannel, context)
        coroutineScope.launch {
            // Intents are handled one at a time in arrival order; consumeEach cancels the request
            // channel when the loop ends.
            requestChannel.consumeEach {
                requestHandler(it, internalActorChannel)
            }
        }
        return ChannelPair(
            requestChannel,
            responseChannel
        )
    }

    private fun setupActorChannel(
        coroutineScope: CoroutineScope,
        actorChannel: SendChannel<ClaimsActor.ActorAction>,
        context: Context,
    ) {
        coroutineScope.launch (Dispatchers.Default){
            // This first action resets the state before the repository emits, so the first model
            // carries no user and no data.
            actorChannel.send(ClaimsActor.ActorAction.UpdateCurrentUser(null))
            // Users are compared by identifier only, so a re-emitted user with the same identifier
            // does not restart loading. collectLatest cancels the previous user's record
            // collection when a different user arrives.
            userRepository.observeCurrentUser()
                .distinctUntilChanged { old, new -> old?.identifier == new?.identifier }
                .flowOn(Dispatchers.IO)
                .collectLatest { user ->
                    actorChannel.send(ClaimsActor.ActorAction.UpdateCurrentUser(user))
                    // A null user ends processing here, after the reset, leaving claimsData null.
                    user ?: return@collectLatest
                    // A page equal to the previous page is skipped, so summaries are rebuilt only
                    // when the records change.
                    fhirRecordsDataSourceRepository
                        .getRecordsByType(
                            user.identifier,
                            recordTypes
                        )
                        .distinctUntilChanged()
                        .map { recordPage ->
                            recordPage.filter { it.summaryEpochDay != null }
                        }
                        .collect { recordProxyItems ->
                            //decrypt and deserialize each encrypted item in its own job,
                            //once all are complete, we can set the new state of the actor
                            val jobs = recordProxyItems.map { recordProxy ->
                                this.async(Dispatchers.Default) {
                                    // A failed decryption is logged and makes the job return null,
                                    // so a single bad record is dropped without failing the rest
                                    // of the page.
                                    val resource = try {
                                        fhirRecordsDataSourceRepository
                                            .decryptResource(
                                                user.identifier,
                                                recordProxy.recordIdentifier
                                            )
                                    } catch (e: Throwable) {
                                        Timber.e(e, "Exception getting record resource")
                                        null
                                    } ?: return@async null
                                    // Only claim type codes mapped to a category are kept. A null
                                    // code or a ResourceException drops the record without
                                    // logging, while any other error is logged before the record
                                    // is dropped.
                                    val claimsCategory = try {
                                        when (resource.getCHFhirClaimTypeCode()) {
                                            CHFhirClaimTypeCode.INSTITUTIONAL,
                                            CHFhirClaimTypeCode.ORAL,
                                            CHFhirClaimTypeCode.PROFESSIONAL,
                                            CHFhirClaimTypeCode.VISION -> ClaimsCategory.MEDICAL
                                            CHFhirClaimTypeCode.PHARMACY -> ClaimsCategory.PRESCRIPTION
                                            null -> null
                                        }
                                    } catch (e: ResourceException) {
                                        null
                                    } catch (e: Throwable) {
                                        Timber.e(e, "Exception extracting FHIR claim type from resource")
                                        null
                                    } ?: return@async null

                                    // Resolver bound to this user and record; a call with a null
                                    // type returns null without reaching the repository.
                                    val resourceReferenceResolver = object : ReferenceResolver {
                                        override suspend fun resolveReference(
                                            reference: IBaseReference,
                                            type: FHIRRecordType?,
                                        ): IBaseResource? {
                                            return fhirRecordsDataSourceRepository.resolveReference(
                                                user.identifier,
                                                recordProxy.recordIdentifier,
                                                reference,
                                                type ?: return null
                                            )
                                        }
                                    }

                                    val uiInfo = uiResourceManager.buildSummaryInfo(
                                        context = context,
                                        resource = resource,
                                        referenceResolver = resourceReferenceResolver
                                    )
                                    // The not-null assertion relies on the filter in the map step
                                    // above, which removes records without summaryEpochDay.
                                    ClaimSummaryRowData(
                                        uiInfo,
                                        LocalDate.ofEpochDay(recordProxy.summaryEpochDay!!).toDate(),
                                        recordProxy.recordIdentifier,
                                        claimsCategory
                                    )
                                }
                            }
                            // Waits for every job in the page and removes skipped records. The
                            // result, in page order, replaces the previous summaries in a single
                            // action, so a model never holds part of a page.
                            val summaries = jobs.awaitAll().filterNotNull()
                            actorChannel.send(
                                ClaimsActor.ActorAction.UpdateResourceSummaryInfos(
                                    summaries = summaries
                                )                            )
                        }
                }
        }
    }
}
