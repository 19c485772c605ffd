/*
 * Builds the browse screen's model of a user's health records, grouped by data provider, day and
 * record type, and fills in each record's summary info on request. Current-user, data-provider and
 * record-proxy streams are turned into StateReducer actions and sent to one actor, whose reduce
 * keeps an InternalState and whose buildResult turns each state into a ResourceTypeBrowsingModel
 * on the output channel. Load requests from the input channel ask the actor which records still
 * lack info, load those outside the actor, and send the finished summaries back as one action.
 * Closing the output channel closes the actor channel and ends the screen-lock subscription.
 */
package org.bralaren.android.phr.browse

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockStatus
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.data.user.areUserIdsEqual
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.domain.resource.ResourceSummary

/**
 * The three public repositories are also read from outside the class, by collectActorChannel and
 * by BrowseRequestHandler through the browseResourceSummaries argument; uiResourceManager builds
 * the info text and screenLockRepository drives reloads after unlock.
 */
class BrowseResourceSummaries(
    val userRepository: UserRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val uiResourceManager: ResourceSummarizer,
    private val screenLockRepository: ScreenLockRepository,
) {

    /**
     * Messages collectActorChannel sends to the browsing actor: the current user, and the record
     * proxies of the browsed types read for that user.
     */
    sealed class ActorMessage {
        /**
         * Event is the only subtype of ActorMessage, so the loop in setupActorChannel checks its
         * two data classes and ignores nothing else.
         */
        sealed class Event : ActorMessage() {
            data class UserEvent(val user: User?) : Event()
            data class ResourceSummariesEvent(val records: List<DataProxyForFHIRRecord>) : Event()
        }
    }

    /**
     * Null fields mean that value has not arrived yet; buildResult gives an empty provider list
     * until both dataProviderMap and proxyGroups are set.
     */
    private fun initialState() = InternalState(
        currentUser = null,
        dataProviderMap = null,
        proxyGroups = null,
        singleResourceSummaryMap = mapOf(),
        containerResourceSummaryMap = mapOf(),
    )

    /**
     * Starts three collectors on Dispatchers.Default that all feed the same actor channel, so the
     * order of actions across them is not fixed. UpdateCurrentUser can come both from userJob and
     * from the proxies loop; reduce keeps the proxies and summaries when the user id is unchanged,
     * so such a repeat does not wipe data.
     */
    private fun setupActorChannel(
        scope: CoroutineScope,
        sendChannel: SendChannel<StateReducer.Action>,
        onlyResourceTypes: List<FHIRRecordType>,
    ) {
        val userJob = scope.launch(Dispatchers.Default) {
            userRepository.observeCurrentUser().collect {
                sendChannel.send(StateReducer.Action.UpdateCurrentUser(it))
            }
        }
        val dataProviderJob = scope.launch(Dispatchers.Default) {
            dataProviderRepository.observeDataProviders().collect {
                sendChannel.send(StateReducer.Action.UpdateDataProviders(it))
            }
        }
        // The browsed types' record proxies, read by collectActorChannel for each user
        val proxiesJob = scope.launch(Dispatchers.Default) {
            // Unlimited capacity lets collectActorChannel send without waiting for this loop to
            // forward to the actor.
            val messages = Channel<ActorMessage>(Channel.UNLIMITED)
            // Launched as a child of proxiesJob, so cancelling the browse scope stops it along
            // with the forwarding loop.
            launch { collectActorChannel(this@BrowseResourceSummaries, messages, onlyResourceTypes) }
            for (message in messages) {
                // The user goes to the actor ahead of the proxies read for that user, so they are not wiped
                if (message is ActorMessage.Event.UserEvent) sendChannel.send(StateReducer.Action.UpdateCurrentUser(message.user))
                if (message is ActorMessage.Event.ResourceSummariesEvent) sendChannel.send(StateReducer.Action.UpdateProxies(message.records))
            }
        }
    }

    /**
     * Returns the input channel for ResourceSummariesState requests and the output channel
     * carrying every ResourceTypeBrowsingModel; the caller closes the output channel to stop
     * browsing.
     */
    fun browse(
        context: Context,
        coroutineScope: CoroutineScope,
        recordTypes: List<FHIRRecordType>
    ): ChannelPair<ResourceSummariesState, ResourceTypeBrowsingModel> {

        val inputChannel = Channel<ResourceSummariesState>(Channel.UNLIMITED)
        val outputChannel = Channel<ResourceTypeBrowsingModel>(Channel.UNLIMITED)

        // The actor starts from an empty state, so the first models have no provider groups until
        // providers and proxies arrive.
        val actorChannel = StateReducer.startActor(
            coroutineScope,
            outputChannel,
            initialState()
        )
        val screenStatusChannel = screenLockRepository.observeScreenLockStatus()
        // Closing the output channel is the only shown teardown: it closes the actor channel and
        // cancels the screen-lock stream, which also ends the consumeEach loop below.
        outputChannel.invokeOnClose {
            actorChannel.close()
            screenStatusChannel.cancel()
        }
        // Wired after the teardown hook, so the collectors always have an open actor channel when
        // they first send.
        setupActorChannel(coroutineScope, actorChannel, recordTypes)

        coroutineScope.launch {
            // Requests are handled in arrival order; a LoadResourceSummaries request returns at
            // once because its work runs in its own scope.
            inputChannel.consumeEach { request ->
                requestHandler(context, request, actorChannel)
            }
        }
        coroutineScope.launch {
            // Each unlock sends an EmptyAction, which reduce answers with the unchanged state.
            screenStatusChannel.consumeEach { status ->
                if(status == ScreenLockStatus.UNLOCKED){ requestHandler(context, ResourceSummariesState.EmptyState, actorChannel) }
            }
        }
        return ChannelPair(inputChannel, outputChannel)
    }

    /**
     * Builds the summary's info with uiResourceManager and returns a copy of the summary carrying
     * it; references inside the resource are resolved against the same user and record that the
     * summary belongs to.
     */
    suspend fun loadResourceSummary(uiContext: Context, resource: IBaseResource, resourceSummary: ResourceSummary): ResourceSummary {
        val refResolver = object : ReferenceResolver {
            override suspend fun resolveReference(
                reference: IBaseReference,
                type: FHIRRecordType?
            ): IBaseResource? {
                // The elvis inside the argument list returns null from resolveReference before the
                // repository is called when no record type is given.
                return fhirRecordsDataSourceRepository.resolveReference(
                    resourceSummary.userIdentifier,
                    resourceSummary.identifier,
                    reference,
                    type ?: return null
                )
            }
        }
        val info = uiResourceManager.buildSummaryInfo(uiContext, resource, refResolver)
        return resourceSummary.withInfo(info)
    }

    private suspend fun requestHandler(
        uiContext: Context,
        resourceSummaryState: ResourceSummariesState,
        actorChannel: SendChannel<StateReducer.Action>
    ) {
        // EmptyState goes to the actor as a no-op action; LoadResourceSummaries starts the loading
        // path below.
        when (resourceSummaryState) {
            is ResourceSummariesState.EmptyState -> {
                actorChannel.send(StateReducer.Action.EmptyAction)
            }
            is ResourceSummariesState.LoadResourceSummaries -> {
                // The handler catches any exception from the loading coroutine and drops it, so a
                // failed load sends no AddResourceSummaries and those summaries keep their null
                // info.
                val exHandler = CoroutineExceptionHandler { _, _ -> }
                // CoroutineScope with this handler gets its own Job, so the load is not a child of
                // the browse scope and is not cancelled with it.
                CoroutineScope(exHandler).launch {
                    BrowseRequestHandler(
                        browseResourceSummaries = this@BrowseResourceSummaries,
                        resourceSummaryState = resourceSummaryState,
                        exjub = exHandler,
                        uiContext = uiContext,
                        actorChannel = actorChannel
                    )
                }
            }
        }
    }

    /**
     * Loads the info of those requested summaries that still lack it, one record after another,
     * and hands the finished summaries to the actor in one action.
     */
    private suspend fun BrowseRequestHandler(
        browseResourceSummaries: BrowseResourceSummaries,
        resourceSummaryState: ResourceSummariesState.LoadResourceSummaries,
        exjub: CoroutineExceptionHandler,
        uiContext: Context,
        actorChannel: SendChannel<StateReducer.Action>
    ) {
        val requested = resourceSummaryState.loadingResourceSummaries
        // Completed by reduce on the actor's side; await suspends until the actor has processed
        // the query, so the answer reflects every earlier action.
        val response = CompletableDeferred<List<EncryptedFHIRRRecordIdentifier>>()
        actorChannel.send(StateReducer.Action.GetRecordIdsThatNeedResourceSummaries(requested.map { it.identifier }, response))
        // A set gives constant-time lookups; for example requested A, B, C with needed {B} loads
        // only B.
        val needed = response.await().toSet()
        // Records are read and summarized one after another, and the result keeps the order of the
        // request.
        val loaded = requested.filter { needed.contains(it.identifier) }.map { summary ->
            // A record that is gone keeps its summary without info.
            val resource = browseResourceSummaries.fhirRecordsDataSourceRepository.getResource(summary.userIdentifier, summary.identifier)
                ?: return@map summary
            // A summary whose info is already set is skipped by the filter above, so loading does
            // not repeat work the actor already has.
            browseResourceSummaries.loadResourceSummary(uiContext, resource, summary)
        }
        // Sent even when loaded is empty; reduce then leaves both maps as they were.
        actorChannel.send(StateReducer.Action.AddResourceSummaries(loaded))
    }

    /**
     * Single and container summaries are kept in separate maps keyed by record identifier; a
     * record's key is in at most one of them, as chosen by whether its proxy has
     * referencedResourceIds.
     */
    data class InternalState(
        val currentUser: User?,
        val dataProviderMap: Map<DataProviderIdentifier, DataProvider>?,
        val proxyGroups: List<ProxyGroup>?,
        val singleResourceSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>,
        val containerResourceSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.ContainerResourceSummary>,
    )

    /**
     * Holds the actor's actions and the pure functions that fold them into InternalState; only
     * GetRecordIdsThatNeedResourceSummaries reaches outside, by completing its deferred.
     */
    private class StateReducer {
        sealed class Action {
            object EmptyAction : Action()
            data class UpdateCurrentUser(val currentUser: User?) : Action()
            data class UpdateDataProviders(val dataProviders: List<DataProvider>) : Action()
            data class UpdateProxies(val proxies: List<DataProxyForFHIRRecord>): Action()
            data class AddResourceSummaries(val resourceSummaries: List<ResourceSummary>) : Action()
            /**
             * The response is completed during reduce with the subset of recordIdentifiers whose
             * summary has no info yet, keeping their order.
             */
            data class GetRecordIdsThatNeedResourceSummaries(val recordIdentifiers: List<EncryptedFHIRRRecordIdentifier>, val response: CompletableDeferred<List<EncryptedFHIRRRecordIdentifier>>) : Action()
        }

        companion object ReducerHelper {
            /**
             * Links a container proxy to the single records it references: each referenced
             * resource id is paired with the container's provider and looked up among the single
             * proxies of the same batch, and ids with no match are dropped by mapNotNull.
             */
            private fun buildContainerSummary(
                proxy: DataProxyForFHIRRecord,
                resourceIdToRecordIdentifierMap: Map<Pair<DataProviderIdentifier, String>, EncryptedFHIRRRecordIdentifier>,
                singleRecordSummaries: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>
            ): ResourceSummary.ContainerResourceSummary {
                val dataProviderIdentifier = proxy.providerId
                val containedRecordIds = proxy.referencedResourceIds?.mapNotNull {
                    resourceIdToRecordIdentifierMap.get(Pair(dataProviderIdentifier, it))
                } ?: emptyList()
                val containedRecordSummaryMap = containedRecordIds.associateWith {
                    // The lookup holds because reduce merges the batch's single summaries into the
                    // map before building containers, and the id map only holds single proxies
                    // from that batch.
                    singleRecordSummaries.get(it) ?: throw Exception("Because we process single resources first, this should exist")
                }
                return ResourceSummary.ContainerResourceSummary(
                    proxy.recordIdentifier,
                    proxy.userId,
                    containedRecordIds,
                    containedRecordSummaryMap,
                    null
                )
            }
            private fun buildSingleSummary(
                proxy: DataProxyForFHIRRecord
            ): ResourceSummary.SingleResourceSummary {
                // New summaries start with null info, which is what makes needsResourceSummary
                // report them.
                return ResourceSummary.SingleResourceSummary(
                    proxy.recordIdentifier,
                    proxy.userId,
                    null
                )
            }

            /**
             * Does two merges. Existing containers that hold any newly loaded single get those
             * entries replaced, e.g. container K holding A and B plus a new A with info gives K
             * with the new A and its old B. Containers arriving in the action get their contained
             * entries refreshed from the current single map and then replace any stored container
             * with the same identifier.
             */
            private fun mergeContainerSummaries(
                resourceSummariesFromActionList: List<ResourceSummary.SingleResourceSummary>,
                containerSummariesFromActionList: List<ResourceSummary.ContainerResourceSummary>,
                singleResourceSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>,
                containerResourceSummariesMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.ContainerResourceSummary>,
            ): Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.ContainerResourceSummary> {
                val newResourceSummariesMap =
                    resourceSummariesFromActionList.associateBy { it.identifier }
                val containerResourceSummariesToUpdate =  containerResourceSummariesMap.filter{
                    val containsNewResourceSummary = it.value.containedRecordIds.any {
                        newResourceSummariesMap.containsKey(it)
                    }
                    containsNewResourceSummary
                }
                val updatedContainerResourceSummaries =  containerResourceSummariesToUpdate.mapValues {
                    it.value.copy(
                            it.value.identifier,
                            it.value.userIdentifier,
                            it.value.containedRecordIds,
                            it.value.containedResourceSummaryMap.mapValues {
                                newResourceSummariesMap.get(it.key) ?: it.value
                            },
                            it.value.info
                    )
                }
                // The isNotEmpty checks only skip building a new map; adding an empty map would
                // give the same entries.
                val updatedResourceSummaryMap =  if(updatedContainerResourceSummaries.isNotEmpty()) {
                    containerResourceSummariesMap + updatedContainerResourceSummaries
                }else{
                    containerResourceSummariesMap
                }
                val mergedSummaries =  containerSummariesFromActionList.map {
                    it.copy(
                        it.identifier,
                        it.userIdentifier,
                        it.containedRecordIds,
                        it.containedResourceSummaryMap.mapValues {
                            singleResourceSummaryMap.get(it.key) ?: it.value
                        },
                        it.info
                    )
                }
                val mergedSummariesMap =  mergedSummaries.associateBy { it.identifier }
                return if(mergedSummariesMap.isNotEmpty()){
                    // Plus lets the right-hand map win, so containers from the action override the
                    // updated stored ones.
                    updatedResourceSummaryMap + mergedSummariesMap
                }
                else{
                    updatedResourceSummaryMap
                }
            }

            /**
             * Returns an empty map when the batch has no containers, which also clears earlier
             * container summaries since reduce stores this result as is.
             */
            private fun buildContainerSummaries(
                proxies: List<DataProxyForFHIRRecord>,
                singleSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>,
            ): Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.ContainerResourceSummary> {
                val containerProxies =proxies.filter { it.referencedResourceIds != null }
                if(containerProxies.isEmpty()){ return emptyMap() }
                val singleRecordProxies = proxies.filter { it.referencedResourceIds == null }
                // With two single proxies sharing a provider and resource id, associate keeps the
                // later record identifier.
                val providerAndResourceIdToRecordIdMap = singleRecordProxies.associate{
                    Pair(it.providerId, it.resourceIdFromProvider) to it.recordIdentifier
                }

                return containerProxies.associate{ it.recordIdentifier to buildContainerSummary(it, providerAndResourceIdToRecordIdMap, singleSummaryMap)}
            }

            /**
             * Returns null rather than an empty map when every single proxy already has a summary,
             * so reduce keeps the existing map and any info already loaded is not replaced by a
             * fresh null-info summary.
             */
            private fun buildSingleSummaries(
                proxies: List<DataProxyForFHIRRecord>,
                singleResourceSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>,
            ): Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>? {
                val proxiesWithoutReferences = proxies.filter { it.referencedResourceIds == null }
                val summaryThatNeedBuilding = proxiesWithoutReferences.filter { !singleResourceSummaryMap.containsKey(it.recordIdentifier) }
                return if(summaryThatNeedBuilding.isEmpty()){ null }else{ summaryThatNeedBuilding.associate { it.recordIdentifier to buildSingleSummary(it) } }
            }

            /**
             * Returns null until both providers and proxy groups are known. Groups whose provider
             * is not in the map are left out, and the group order from
             * groupProxiesByProviderAndDay is kept.
             */
            private fun buildProviderGroups(
                dataProviderMap: Map<DataProviderIdentifier, DataProvider>?,
                proxyGroups: List<ProxyGroup>?,
                singleRecordResourceSummaries: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>,
                containerRecordResourceSummaries: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.ContainerResourceSummary>,
            ): List<ResourceSummariesForDateAndProvider>? {
                if(dataProviderMap == null || proxyGroups == null){ return null }
                val summaries = mutableListOf<ResourceSummariesForDateAndProvider>()
                for(proxy in proxyGroups){
                    val providerAndDate = proxy.dataProviderDatePair
                    val provider = dataProviderMap[providerAndDate.first]
                    if (provider != null) {
                        val summariesForRecordType = mutableListOf<ResourceSummariesForRecordType>()
                        for ((fHIRRecordType, proxiesForThisRecordType) in proxy.proxiesByRecordTypeLists) {
                            val summariesForRecord = mutableListOf<ResourceSummary>()
                            for (proxy in proxiesForThisRecordType) {
                                // Every proxy left in a group is either a single with a summary
                                // from buildSingleSummaries or a container built in the same
                                // reduce step, so the throw is reached only if the maps and groups
                                // get out of step.
                                val resourceSummary = singleRecordResourceSummaries[proxy.recordIdentifier] ?: containerRecordResourceSummaries[proxy.recordIdentifier] ?: throw Exception()
                                summariesForRecord.add(resourceSummary)
                            }
                            summariesForRecordType.add(
                                ResourceSummariesForRecordType(
                                    fHIRRecordType,
                                    summariesForRecord
                                )
                            )
                        }

                        summaries.add(
                            ResourceSummariesForDateAndProvider(
                                providerAndDate.second,
                                provider,
                                summariesForRecordType
                            )
                        )
                    }
                }
                return summaries
            }

            /**
             * Buckets proxies by provider and epoch day, then splits each bucket by record type;
             * for example two lab records and one note from one provider on day 19000 form one
             * group with two type lists. A proxy with no summaryEpochDay throws, which fails the
             * whole reduce step.
             */
            private fun groupProxiesByProviderAndDay(
                proxies: List<DataProxyForFHIRRecord>,
            ): List<ProxyGroup> {
                val groupedByProvider = mutableMapOf<Pair<DataProviderIdentifier, Long>, MutableList<DataProxyForFHIRRecord>>()
                for (proxy in proxies) {
                    val date = (proxy.summaryEpochDay ?: throw Exception("Summary epoch day should exist"))
                    groupedByProvider.getOrPut(Pair(proxy.providerId, date)){
                        mutableListOf()
                    }.add(proxy)
                }
                val groupedByProviderAndFhirRecordType = groupedByProvider.mapValues {
                    val groupedByFhirRecordType = mutableMapOf<FHIRRecordType, MutableList<DataProxyForFHIRRecord>>()
                    for (proxy in it.value) {
                        // Within a type list proxies keep their input order; only the type lists
                        // and the groups are sorted by the two comparators.
                        groupedByFhirRecordType.getOrPut(proxy.fhirRecordType, { mutableListOf() }).add(proxy)
                    }
                    groupedByFhirRecordType as Map<FHIRRecordType, List<DataProxyForFHIRRecord>>

                }
                val proxyGroups = groupedByProviderAndFhirRecordType.map {
                    ProxyGroup(
                        Pair(it.key.first, org.threeten.bp.LocalDate.ofEpochDay(it.key.second)),
                        it.value.map { Pair(it.key, it.value) }.sortedWith(FhirRecordTypeComparator())
                    )
                }.sortedWith(ResourceSummarySortComparator())
                return proxyGroups
            }

            /**
             * True when the record has no summary in either map or its summary has null info, so
             * an id the actor has never seen is also reported as needing one.
             */
            private fun needsResourceSummary(
                recordId: EncryptedFHIRRRecordIdentifier,
                resourceSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.SingleResourceSummary>,
                containerResourceSummaryMap: Map<EncryptedFHIRRRecordIdentifier, ResourceSummary.ContainerResourceSummary>,
            ): Boolean {
                return (resourceSummaryMap[recordId] ?: containerResourceSummaryMap[recordId])?.info == null
            }

            /**
             * The first model argument is true whenever the user or the provider groups are still
             * missing, in which case the group list is empty.
             */
            private fun buildResult(currentState: InternalState): ResourceTypeBrowsingModel {
                val providerGroups = buildProviderGroups(currentState.dataProviderMap, currentState.proxyGroups, currentState.singleResourceSummaryMap, currentState.containerResourceSummaryMap)
                return ResourceTypeBrowsingModel(
                    (currentState.currentUser == null || providerGroups == null),
                    currentState.currentUser,
                    providerGroups ?: listOf()
                )
            }

            /**
             * Passes reduce and buildResult to genericReduxActor together with the output channel,
             * and returns the channel that all actions must be sent to.
             */
            fun startActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<ResourceTypeBrowsingModel>,
                initialState: InternalState,
            ): SendChannel<Action>{
                return coroutineScope.genericReduxActor(
                    initialState = initialState,
                    reducer = { state, action -> reduce(state, action) },
                    transformer = { state -> buildResult(state) },
                    sendChannel = sendChannel
                )
            }

            /**
             * Runs on the actor only, one action at a time, so InternalState needs no locking;
             * every branch returns a new copy instead of changing state.
             */
            fun reduce(state: InternalState, action: Action): InternalState {
                return when (action) {
                    is Action.EmptyAction -> { state }
                    is Action.UpdateCurrentUser -> {
                        // A user change drops the proxies and summaries of the previous user. The
                        // provider map is kept because it does not depend on the user.
                        // The same user again keeps them: collectActorChannel reads them once per user.
                        if (areUserIdsEqual(state.currentUser, action.currentUser)) state.copy(currentUser = action.currentUser) else
                        state.copy(
                            currentUser = action.currentUser,
                            proxyGroups = null,
                            singleResourceSummaryMap = mapOf(),
                            containerResourceSummaryMap = mapOf(),
                        )
                    }
                    is Action.UpdateDataProviders -> {
                        // If two providers share an identifier, toMap keeps the later one.
                        state.copy(
                            dataProviderMap = action.dataProviders.map { Pair(it.identifier, it) }.toMap(),
                        )
                    }
                    is Action.UpdateProxies -> {
                        // Each proxy batch replaces the groups and the container map wholesale,
                        // while single summaries accumulate across batches so loaded info survives
                        // a re-emission of the same records.
                        val newSingleSummaries = buildSingleSummaries(
                            proxies = action.proxies,
                            singleResourceSummaryMap = state.singleResourceSummaryMap
                        )
                        val newSingleSummaryMap =  if(newSingleSummaries == null){ state.singleResourceSummaryMap }else{ state.singleResourceSummaryMap + newSingleSummaries }
                        // Built from the merged single map, which the container lookup in
                        // buildContainerSummary relies on.
                        val newContainerSummaries = buildContainerSummaries(action.proxies, newSingleSummaryMap)
                        // Records contained in a container summary are not grouped on their own
                        val containerSummaryProxyRecordIds = newContainerSummaries.values.flatMap { it.containedRecordIds }.toSet()
                        // For example singles A and B plus container C referencing A's resource id
                        // leave B and C to be grouped, with A shown only inside C.
                        val filteredProxies = action.proxies.filter { !containerSummaryProxyRecordIds.contains(it.recordIdentifier) }
                        val groupedProxies = groupProxiesByProviderAndDay(filteredProxies)


                        state.copy(
                            proxyGroups = groupedProxies,
                            singleResourceSummaryMap = newSingleSummaryMap,
                            containerResourceSummaryMap = newContainerSummaries,
                        )
                    }
                    is Action.AddResourceSummaries -> {
                        // Single summaries from the action overwrite stored ones with the same
                        // identifier; isNullOrEmpty only ever sees a non-null list here.
                        val summaryMap = action.resourceSummaries.mapNotNull { it as? ResourceSummary.SingleResourceSummary }
                        val singleResourceSummaryMap = if(summaryMap.isNullOrEmpty()){ state.singleResourceSummaryMap }else{ state.singleResourceSummaryMap + summaryMap.associateBy { it.identifier } }

                        val containerSummaryMap = action.resourceSummaries.mapNotNull { it as? ResourceSummary.ContainerResourceSummary }

                        // The container merge reads the single map already updated with this
                        // action, so containers from the action pick up singles loaded in the same
                        // batch.
                        state.copy(
                            singleResourceSummaryMap = singleResourceSummaryMap,
                            containerResourceSummaryMap = mergeContainerSummaries(
                                resourceSummariesFromActionList = summaryMap,
                                containerSummariesFromActionList = containerSummaryMap,
                                singleResourceSummaryMap = singleResourceSummaryMap,
                                containerResourceSummariesMap = state.containerResourceSummaryMap
                            ),
                        )
                    }
                    is Action.GetRecordIdsThatNeedResourceSummaries -> {
                        // The deferred is completed before the state is returned, so the waiting
                        // BrowseRequestHandler resumes only after this step.
                        val recordsThatNeedSummaries = action.recordIdentifiers.filter {needsResourceSummary(it, state.singleResourceSummaryMap, state.containerResourceSummaryMap) }
                        action.response.complete(recordsThatNeedSummaries)
                        state
                    }
                }
            }

        }
    }

    companion object{
        private val logTagProvider by lazy { LogTagProvider }
    }
}
