/*
 * Builds the state behind a health-record detail screen. A request channel and a model channel are
 * created for each screen, and a reducer-driven store between them folds updates into one model:
 * the current user, the record's data provider, its summarised detail, its record type and its
 * validation errors. invoke creates the store and starts the first load. A readable record is
 * loaded by following its proxy flow; an unreadable one is fetched once together with its
 * decrypted resource. The detail is reloaded on every Default request and every screen unlock.
 * Every load goes through loadResourceDetail, which reads or decrypts the resource, summarises it
 * with a reference resolver and picks a record type. A parallel set of methods around
 * ResourceDetailActor and setupActorChannel sends actions on a separate channel that tracks only
 * the current user and the provider.
 */
package org.bralaren.android.phr.domain.resource

import android.content.Context
import app.validation.ValidationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockStatus
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase.StateStore.InternalState
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase.StateStore.RecordTypeSelection
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase.StateStore.Update
import org.bralaren.android.phr.ui.resource.ResourceDetailType

/**
 * Holds only repositories and the summariser and keeps no per-screen state; every scope, channel
 * and identifier is passed into each call, so one instance can drive several detail screens.
 */
class GetResourceDetailUseCase(
    val userRepository: UserRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val uiResourceManager: ResourceSummarizer,
    private val screenLockRepository: ScreenLockRepository
) {

    /**
     * Wires up one detail screen. Requests sent on the returned first channel are handled by
     * requestHandler, and models arrive on the second channel. All coroutines live in
     * scope and stop when it is cancelled.
     */
    operator fun invoke(
        context: Context,
        scope: CoroutineScope,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        detailType: ResourceDetailType
    ): ChannelPair<ResourceDetailState, ResourceDetailModel> {
        // Both channels are unlimited, so send on them never suspends; requests and models queue
        // up if their reader falls behind.
        val requestChannel = Channel<ResourceDetailState>(Channel.UNLIMITED)
        val responseChannel = Channel<ResourceDetailModel>(Channel.UNLIMITED)
        val actor: SendChannel<Update>
        // The store starts with every loaded field null, so toViewState yields no ResourceDetail
        // until the user, provider, detail info and record type have all arrived.
        val initialState = InternalState(
            userIdentifier = userIdentifier,
            recordIdentifier = recordIdentifier,
            currentUser = null,
            dataProvider = null,
            resourceDetailInfo = null,
            fhirRecordType = null,
            unreadableResourceErrors = null,
            renderingException = null
        )
        // createStateActor hands responseChannel to genericReduxActor together with the reducer
        // and toViewState; all loaders below reach the store only through the Update channel
        // returned here.
        actor = StateStore.createStateActor(
            scope,
            responseChannel,
            initialState
        )

        // The lock status channel is obtained before any coroutine starts and is read by the
        // second loop below.
        val lockStatusChannel = screenLockRepository.observeScreenLockStatus()

        // Returns at once after launching the first load, so the two loops below start without
        // waiting for it.
        dispatchToActor(
            context,
            scope,
            actor,
            recordIdentifier,
            userIdentifier,
            detailType
        )


        with(scope) {
            launch {
                // Requests are handled one at a time in arrival order: the next is not taken until
                // requestHandler returns, so a slow load delays every later request.
                requestChannel.consumeEach {
                    // Receive request and send to actor.
                    requestHandler(
                        context,
                        it,
                        recordIdentifier,
                        userIdentifier,
                        actor,
                        detailType
                    )
                }
            }

            launch {
                // Reload the resource detail whenever the screen gets unlocked.
                lockStatusChannel.consumeEach {
                    // Only UNLOCKED triggers a reload, handled exactly like a Default request
                    // coming from the screen.
                    when(it) {
                        ScreenLockStatus.UNLOCKED -> {
                            requestHandler(
                                context,
                                ResourceDetailState.Default,
                                recordIdentifier,
                                userIdentifier,
                                actor,
                                detailType
                            )
                        }
                        else -> {
                            // Leaves only this element's lambda; consumeEach keeps reading later
                            // statuses.
                            return@consumeEach
                        }
                    }
                }
            }
        }

        // The caller sends requests on the first channel and reads models from the second.
        return ChannelPair(requestChannel, responseChannel)
    }


    /**
     * Reloads the summary for a Default request and ignores every other state. Unlike the first
     * load, it sends only the detail info, so the record type already in the store stays as it
     * was. A failure of any kind is stored as the rendering exception.
     */
    suspend fun requestHandler(
        context: Context,
        state: ResourceDetailState,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        actor: SendChannel<Update>,
        resourceDetailType: ResourceDetailType
    ) {
        when (state) {
            is ResourceDetailState.Default -> {
                try {
                    val resourceDetailPair = loadResourceDetail(
                        context,
                        fhirRecordsDataSourceRepository,
                        uiResourceManager,
                        recordIdentifier,
                        userIdentifier,
                        resourceDetailType
                    )
                    // Null means the repository had no resource for the record; nothing is sent,
                    // so the model stays as it is.
                    if (resourceDetailPair == null) {
                        return
                    }
                    actor.send(Update.UpdateResourceDetailInfo(resourceDetailPair.first))

                } catch (e: Throwable) {
                    // Errors while loading are reported to the model.
                    actor.send(Update.UpdateRenderingException(e))
                }
            }

            else -> return
        }
    }

    /**
     * Starts the first load for one screen in a single coroutine and returns at once. The current
     * user is read once through getCurrentUser rather than observed, so this path does not follow
     * later sign-in changes.
     */
    fun dispatchToActor(
        context: Context,
        coroutineScope: CoroutineScope,
        actor: SendChannel<Update>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ) {
        // Runs on Dispatchers.Default in the caller's scope. For readable records this coroutine
        // stays suspended in resourceFlowSetupLambda for as long as the proxy flow keeps emitting.
        coroutineScope.launch(Dispatchers.Default) {
            // The current user goes to the store first, as a user update clears the detail.
            actor.send(Update.UpdateCurrentUser(userRepository.getCurrentUser()))
            when (resourceDetailType) {
                ResourceDetailType.READABLE -> {
                    // Follows the record's proxy: its provider, detail and record type.
                    resourceFlowSetupLambda(coroutineScope, actor, context, userIdentifier, recordIdentifier)
                }
                // Unreadable records get a one-time load instead of a flow. Because the channel
                // carries Update, Kotlin picks the overload without @JvmName here.
                ResourceDetailType.UNREADABLE -> {
                    setupUnreadableResourceFlows(
                        context,
                        coroutineScope,
                        userIdentifier,
                        recordIdentifier,
                        actor,
                    )
                }
            }
        }
    }

    /**
     * The loaders take all their dependencies as parameters, so they can be called without an
     * instance of the use case.
     */
    companion object {

        /**
         * Reads the resource, builds its summary with buildSummary and infers its record type.
         * Returns null when no resource is found, before any summary is built.
         */
        suspend fun getResourceDetailInfoAndFHIRRecordType(
            context: Context,
            fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
            detailSummaryGenerator: ResourceSummarizer,
            userIdentifier: Identifier<User>,
            detailInfoIdentity: Identifier<EncryptedFHIRRRecord>,
            selectedDetailType: ResourceDetailType,
        ): Pair<ResourceDetailInfo, ResourceDetailActor.RecordTypeSelection>? =
            coroutineScope<Pair<ResourceDetailInfo, ResourceDetailActor.RecordTypeSelection>?> {
                // The detail type decides the read: getResource for READABLE, decryptResource for
                // UNREADABLE. A null from either ends the whole call with null.
                val resource: IBaseResource = when(selectedDetailType){
                    ResourceDetailType.READABLE ->
                        fhirRecordsDataSourceRepository.getResource(userIdentifier, detailInfoIdentity)
                    ResourceDetailType.UNREADABLE ->
                        fhirRecordsDataSourceRepository.decryptResource(userIdentifier, detailInfoIdentity)
                } ?: return@coroutineScope null

                // The resolver pins every lookup to this user and this record. A reference with no
                // record type resolves to null without asking the repository.
                val resourceReferenceResolver = object: ReferenceResolver{
                    override suspend fun resolveReference(
                        reference: IBaseReference,
                        recordType: FHIRRecordType?
                    ): IBaseResource? {
                        return fhirRecordsDataSourceRepository.resolveReference(
                            userIdentifier,
                            detailInfoIdentity,
                            reference,
                            recordType ?: return null
                        )
                    }
                }

                val detailInfo = detailSummaryGenerator.buildSummary(
                    context,
                    resource,
                    resourceReferenceResolver
                )

                // A type that can't be inferred is not treated as an error: ResourceException
                // becomes the Unreadable selection, while any other exception from inferRecordType
                // propagates to the caller.
                val recordType = try {
                    ResourceDetailActor.RecordTypeSelection.ByFhirType(resource.inferRecordType())
                }
                catch (exception: ResourceException){
                    ResourceDetailActor.RecordTypeSelection.Unreadable()
                }

                Pair(detailInfo, recordType)
            }

        /**
         * Moves the work to Dispatchers.Default and converts
         * ResourceDetailActor.RecordTypeSelection into the StateStore type that Update accepts;
         * the two sealed classes have the same two cases, so each maps one to one. A null result
         * is passed through. Exceptions are not caught here, so every caller wraps this call in
         * try.
         */
        suspend fun loadResourceDetail(
            context: Context,
            fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
            uiResourceManager: ResourceSummarizer,
            recordIdentifier: Identifier<EncryptedFHIRRRecord>,
            userIdentifier: Identifier<User>,
            resourceDetailType: ResourceDetailType
        ): Pair<ResourceDetailInfo, RecordTypeSelection>? = withContext(Dispatchers.Default) {
            // The record is read and summarised as getResourceDetailInfoAndFHIRRecordType does;
            // only the category type differs.
            val (detail, selection) = getResourceDetailInfoAndFHIRRecordType(
                context,
                fhirRecordsDataSourceRepository,
                uiResourceManager,
                userIdentifier,
                recordIdentifier,
                resourceDetailType
            ) ?: return@withContext null
            Pair(
                detail,
                when (selection) {
                    is ResourceDetailActor.RecordTypeSelection.ByFhirType -> RecordTypeSelection.ByFhirType(selection.fhirType)
                    is ResourceDetailActor.RecordTypeSelection.Unreadable -> RecordTypeSelection.Unreadable()
                }
            )
        }

    }

    /**
     * Loads a readable record once into the store. It sends the detail info and then the inferred
     * record type, or the rendering exception if anything throws. Nothing is sent when no resource
     * exists.
     */
    private fun setupReadableResourceFlows(
        context: Context,
        coroutineScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        actor: SendChannel<Update>
    ) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                val resourceDetailPair = loadResourceDetail(
                    context,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    recordIdentifier,
                    userIdentifier,
                    resourceDetailType = ResourceDetailType.READABLE
                ) ?: return@launch

                // Detail info goes out before the type. toViewState builds a ResourceDetail only
                // once both are present along with a provider.
                actor.send(Update.UpdateResourceDetailInfo(resourceDetailPair.first))
                actor.send(Update.UpdateFHIRRecordType(resourceDetailPair.second))
            } catch (e: Throwable) {
                actor.send(Update.UpdateRenderingException(e))
            }
        }
    }

    /**
     * Starts two independent coroutines: one handles the validation errors and provider, the other
     * the decrypted detail. Their updates may interleave in any order. Each first clears the
     * fields it owns, so values from an earlier load are not shown while it works.
     */
    private fun setupUnreadableResourceFlows(
        context: Context,
        coroutineScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        actor: SendChannel<Update>
    ) {

        // Loads the unreadable record, publishes its validation errors and follows its data provider.
        coroutineScope.launch(Dispatchers.Default) {
            // Errors are reset to null before the lookup. If no unreadable record is found they
            // stay null, and toViewState then uses an empty set.
            actor.send(Update.UpdateInvalidResourceErrors(null))
            val record = fhirRecordsDataSourceRepository.getUnreadableRecord(userIdentifier, recordIdentifier) ?: return@launch
            // The provider is cleared only once the record exists, then refilled from
            // observeDataProvider below.
            actor.send(Update.UpdateProvider(null))
            // Validation failures carry their errors into the store as a set, so duplicates are
            // dropped. Insertion failures and records with no reason publish an empty set. Any
            // other reason leaves the errors at null.
            when (record.unreadableReason) {
                null -> actor.send(Update.UpdateInvalidResourceErrors(emptySet()))
                is EncryptedUnreadableFHIRRecord.UnreadableReason.InsertionFailed ->
                    actor.send(Update.UpdateInvalidResourceErrors(emptySet()))
                is EncryptedUnreadableFHIRRecord.UnreadableReason.ValidationFailed ->
                    actor.send(Update.UpdateInvalidResourceErrors(record.validationErrors.toSet()))
                else -> {
                }
            }
            // Collecting keeps this coroutine alive while the provider flow runs. Every emitted
            // value, null included, replaces the stored provider, and the repository work runs on
            // Dispatchers.IO.
            dataProviderRepository.observeDataProvider(record.providerId)
                .flowOn(Dispatchers.IO)
                .collect {
                    actor.send(Update.UpdateProvider(it))
                }
        }

        // Loads the resource detail of the unreadable record.
        coroutineScope.launch(Dispatchers.Default) {
            // Clearing the detail info and type first means a failed or empty load leaves both
            // null instead of showing an older record.
            actor.send(Update.UpdateResourceDetailInfo(null))
            actor.send(Update.UpdateFHIRRecordType(null))
            try {
                val resourceDetailPair = loadResourceDetail(
                    context,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    recordIdentifier,
                    userIdentifier,
                    resourceDetailType = ResourceDetailType.UNREADABLE
                ) ?: return@launch

                actor.send(Update.UpdateResourceDetailInfo(resourceDetailPair.first))
                actor.send(Update.UpdateFHIRRecordType(resourceDetailPair.second))

            } catch (e: Throwable) {
                // Any throwable, including one from decryption or summarising, is stored as the
                // rendering exception; the detail fields stay cleared.
                actor.send(Update.UpdateRenderingException(e))
            }
        }
    }

    /**
     * A second, smaller store used by setupActorChannel. Its state tracks only the current user
     * and the provider, and its RecordTypeSelection is the one returned by
     * getResourceDetailInfoAndFHIRRecordType.
     */
    class ResourceDetailActor {

        sealed class Action {
            class UpdateCurrentUser(
                val currentUser: User?,
            ): Action()
            class UpdateProvider(
                val dataProvider: DataProvider?
            ): Action()
        }

        data class State(
            val currentUser: User? = null,
            val dataProvider: DataProvider? = null,
        )

        sealed class RecordTypeSelection {
            class ByFhirType(val fhirType: FHIRRecordType): RecordTypeSelection()
            class Unreadable: RecordTypeSelection()
        }

        companion object {
            /**
             * Computed on first use from the class's simple name and passed to StateActor as its
             * tag.
             */
            private val tag: String by lazy { ResourceDetailActor::class.java.simpleName }

            /**
             * Builds a StateActor that starts from an empty State, applies reduce to each action
             * and uses snapshot to copy the state out.
             */
            fun buildActor(scope: CoroutineScope): StateActor<State, Action> =
                StateActor(
                    scope,
                    tag,
                    State(),
                    { state: State, action: Action -> reduce(state, action) },
                    { state: State -> snapshot(state) }
                )

            /**
             * Each action replaces one field and leaves the other untouched, so, unlike
             * StateStore, a user change does not clear the provider.
             */
            private fun reduce(state: State, action: Action): State =
                when (action) {
                    is Action.UpdateCurrentUser -> state.copy(currentUser = action.currentUser)
                    is Action.UpdateProvider -> state.copy(dataProvider = action.dataProvider)
                }

            /**
             * copy makes a new State that holds the same User and DataProvider references; it does
             * not copy those objects.
             */
            private fun snapshot(state: State): State = state.copy()
        }
    }

    fun setupActorChannel(
        applicationContext: Context,
        localScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        resourceIdentifier: Identifier<EncryptedFHIRRRecord>,
        resourceType: ResourceDetailType,
        stateUpdateChannel: SendChannel<ResourceDetailActor.Action>
    ) {
        localScope.launch {
            // distinctUntilChanged compares only identifiers. A new User object for the same user,
            // or a second null in a row, is dropped and sends no action.
            userRepository
                .observeCurrentUser()
                .flowOn(Dispatchers.Default)
                // only react when the signed-in user actually changes
                .distinctUntilChanged { old: User?, new: User? -> old?.identifier == new?.identifier }
                .collect{ user: User? ->
                    stateUpdateChannel.send(ResourceDetailActor.Action.UpdateCurrentUser(user))
                    // A null user or a different user only updates the current user; provider
                    // tracking starts only for the screen's own user.
                    if (user?.identifier == userIdentifier){
                        when (resourceType){
                            ResourceDetailType.READABLE ->
                                setupReadableResourceFlows(
                                    applicationContext,
                                    localScope,
                                    userIdentifier,
                                    resourceIdentifier,
                                    stateUpdateChannel
                                )
                            ResourceDetailType.UNREADABLE ->
                                setupUnreadableResourceFlows(
                                    applicationContext,
                                    localScope,
                                    userIdentifier,
                                    resourceIdentifier,
                                    stateUpdateChannel
                                )
                        }
                    }
                }
        }
    }

    /**
     * Watches the record proxy and, for each one with a new fetchedTime, starts a child coroutine
     * that streams its provider into the action channel. It never loads the summary. The JvmName
     * keeps its JVM signature apart from the overload that takes an Update channel, since both
     * erase to the same parameter types.
     */
    @JvmName("setupReadableResourceActorFlows")
    private fun setupReadableResourceFlows(
        applicationContext: Context,
        localScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        resourceIdentifier: Identifier<EncryptedFHIRRRecord>,
        stateChangeChannel: SendChannel<ResourceDetailActor.Action>
    ) {
        localScope.launch {
            fhirRecordsDataSourceRepository
                .getRecordProxy(userIdentifier, resourceIdentifier)
                .flowOn(Dispatchers.Default)
                .distinctUntilChanged { old, new -> old?.fetchedTime == new?.fetchedTime }
                .collect { fhirRecord ->
                    if (fhirRecord != null) {
                        // Each non-null proxy gets its own provider coroutine in localScope. A
                        // null proxy sends nothing, so the last provider stays in the state.
                        localScope.launch {
                            dataProviderRepository
                                .observeDataProvider(fhirRecord.providerId)
                                .flowOn(Dispatchers.Default)
                                .collect{ provider: DataProvider? ->
                                    stateChangeChannel.send(ResourceDetailActor.Action.UpdateProvider(provider))
                                }
                        }
                    }
                }
        }
    }

    /**
     * Tracks the provider the same way for an unreadable record, but the record is read once. The
     * flow emits a single value, so distinctUntilChanged never drops anything and at most one
     * provider coroutine starts.
     */
    @JvmName("setupUnreadableResourceActorFlows")
    private fun setupUnreadableResourceFlows(
        applicationContext: Context,
        localScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        resourceIdentifier: Identifier<EncryptedFHIRRRecord>,
        stateChangeChannel: SendChannel<ResourceDetailActor.Action>
    ) {
        localScope.launch {
            flow { emit(fhirRecordsDataSourceRepository.getUnreadableRecord(userIdentifier, resourceIdentifier)) }
                .flowOn(Dispatchers.Default)
                .distinctUntilChanged { old, new -> old?.fetchedTime == new?.fetchedTime }
                .collect { fhirRecord ->
                    if (fhirRecord != null) {
                        localScope.launch {
                            dataProviderRepository
                                .observeDataProvider(fhirRecord.providerId)
                                .flowOn(Dispatchers.Default)
                                .collect{ provider: DataProvider? ->
                                    stateChangeChannel.send(ResourceDetailActor.Action.UpdateProvider(provider))
                                }
                        }
                    }
                }
        }
    }

    /**
     * Suspends for as long as the record proxy flow runs. Each proxy that differs from the
     * previous one by equals is passed to a ResourceFlowCollector bound to this screen's scope,
     * channel and identifiers.
     */
    private suspend fun resourceFlowSetupLambda(
        scope: CoroutineScope,
        channel: SendChannel<Update>,
        context: Context,
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
    ) {

        fhirRecordsDataSourceRepository.getRecordProxy(userIdentifier, recordIdentifier)
            .flowOn(Dispatchers.Default)
            .distinctUntilChanged { old, new -> old == new }
            .collect(
                ResourceFlowCollector(
                    scope = scope,
                    channel = channel,
                    context = context,
                    userIdentifier = userIdentifier,
                    recordIdentifier = recordIdentifier
                )
            )

    }

    /**
     * Turns each proxy emission into store updates. Flow collection calls emit for one value at a
     * time, so the next proxy is handled only after this one's summary has loaded or failed; the
     * provider lookup runs beside it in a separate coroutine.
     */
    private inner class ResourceFlowCollector(
        private val scope: CoroutineScope,
        private val channel: SendChannel<Update>,
        private val context: Context,
        private val userIdentifier: Identifier<User>,
        private val recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ) : FlowCollector<DataProxyForFHIRRecord?> {
        @ExperimentalCoroutinesApi
        override suspend fun emit(value: DataProxyForFHIRRecord?) {
            // A null proxy means there is no record, so the provider, detail and type are cleared
            // and nothing is loaded.
            if (value == null) {
                // No record: clear provider, detail info and record type
                channel.send(
                    Update.UpdateProvider(dataProvider = null)
                )
                channel.send(Update.UpdateResourceDetailInfo(null))
                channel.send(Update.UpdateFHIRRecordType(null))
                return
            }

            // Launched in scope on Dispatchers.IO rather than awaited, so the summary load below
            // does not wait for it. A null provider is not sent, which leaves the stored one in
            // place.
            scope.launch(Dispatchers.IO) {
                RecordProviderCollector(value, this).run {
                    getProviderInfo(context)?.also {
                        channel.send(Update.UpdateProvider(it))
                    }
                }
            }
            try {
                // The summary's own inferred type is dropped. The type sent below comes from the
                // proxy's fhirRecordType, so readable records always get ByFhirType.
                val resourceDetail = loadResourceDetail(
                    context,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    recordIdentifier,
                    userIdentifier,
                    ResourceDetailType.READABLE
                ) ?: return
                channel.send(
                    Update.UpdateResourceDetailInfo(
                        resourceDetail.first
                    )
                )
                channel.send(
                    Update.UpdateFHIRRecordType(
                        RecordTypeSelection.ByFhirType(value.fhirRecordType)
                    )
                )
            } catch (t: Throwable) {
                // Any failure of the load is stored as the rendering exception; the provider
                // coroutine launched above is not affected.
                channel.send(Update.UpdateRenderingException(t))
            }
        }
    }

    /**
     * Looks up the data provider of one record proxy for the detail screen.
     */
    private inner class RecordProviderCollector(
        private val proxy: DataProxyForFHIRRecord,
        private val scope: CoroutineScope
    ) {
        /**
         * A single read through getDataProvider by the proxy's providerId; unlike
         * observeDataProvider, it does not follow later changes.
         */
        suspend fun getProviderInfo(context: Context): DataProvider? =
            dataProviderRepository.getDataProvider(proxy.providerId)
    }

    /**
     * The store behind invoke. Loaders send Update values, reduce folds them into InternalState,
     * and toViewState turns that state into the ResourceDetailModel on the response channel.
     */
    class StateStore {

        sealed class Update {
            data class UpdateCurrentUser(val currentUser: User?) : Update()
            data class UpdateProvider(val dataProvider: DataProvider?) : Update()
            data class UpdateResourceDetailInfo(val resourceDetailInfo: ResourceDetailInfo?) : Update()
            data class UpdateFHIRRecordType(val recordType: RecordTypeSelection?) : Update()
            /**
             * Null means no error set is known yet; an empty set means the record has no
             * validation errors to show.
             */
            data class UpdateInvalidResourceErrors(val errors: Set<ValidationError>?) : Update()
            data class UpdateRenderingException(val e: Throwable) : Update()
        }

        /**
         * Same shape as ResourceDetailActor.RecordTypeSelection; loadResourceDetail converts from
         * that type to this one.
         */
        sealed class RecordTypeSelection {
            class ByFhirType(val fhirType: FHIRRecordType) : RecordTypeSelection()
            class Unreadable : RecordTypeSelection()
        }

        /**
         * userIdentifier and recordIdentifier come from invoke and never change; every other field
         * starts null and is set only by an Update.
         */
        data class InternalState(
            val userIdentifier: Identifier<User>,
            val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
            val currentUser: User?,
            val dataProvider: DataProvider?,
            val resourceDetailInfo: ResourceDetailInfo?,
            val fhirRecordType: RecordTypeSelection?,
            val unreadableResourceErrors: Set<ValidationError>?,
            val renderingException: Throwable?
        )

        companion object StateReducer {
            /**
             * Each update replaces exactly one field, except a user update. Because that one
             * clears provider, detail info and type, any detail loaded before it arrives is lost.
             * Validation errors and the rendering exception survive a user change.
             * UpdateRenderingException always carries a non-null Throwable and no other update
             * touches that field, so once set it stays for the life of the store.
             */
            private fun reduce(currentState: InternalState, update: Update): InternalState {
                return when (update) {
                    is Update.UpdateCurrentUser -> {
                        // A new user also clears the provider, detail info and record type.
                        currentState.copy(
                            currentUser = update.currentUser,
                            dataProvider = null,
                            resourceDetailInfo = null,
                            fhirRecordType = null
                        )
                    }
                    is Update.UpdateProvider -> {
                        currentState.copy(dataProvider = update.dataProvider)
                    }
                    is Update.UpdateResourceDetailInfo -> {
                        currentState.copy(resourceDetailInfo = update.resourceDetailInfo)
                    }
                    is Update.UpdateFHIRRecordType -> {
                        currentState.copy(fhirRecordType = update.recordType)
                    }
                    is Update.UpdateInvalidResourceErrors -> {
                        currentState.copy(unreadableResourceErrors = update.errors)
                    }
                    is Update.UpdateRenderingException -> {
                        currentState.copy(renderingException = update.e)
                    }
                }
            }

            /**
             * Derives the screen model from the state. A ResourceDetail is built only when detail
             * info, provider and category are all present; missing validation errors become an
             * empty set.
             */
            private fun toViewState(internalState: InternalState): ResourceDetailModel {
                with(internalState) {
                    // ByFhirType maps through categoryFor on its FHIR type, and Unreadable maps to
                    // ResourceDetailCategory.Unreadable. A missing selection leaves the category
                    // null, which also keeps resourceDetail null.
                    val recordType = when (fhirRecordType) {
                        null -> null
                        is RecordTypeSelection.ByFhirType -> {
                            ResourceDetailCategory.Companion(null).categoryFor(
                                fhirRecordType.fhirType
                            )
                        }
                        is RecordTypeSelection.Unreadable -> ResourceDetailCategory.Unreadable
                    }

                    val resourceDetail = if (resourceDetailInfo == null || dataProvider == null || recordType == null) {
                        null
                    } else {
                        ResourceDetail(
                            recordIdentifier,
                            userIdentifier,
                            dataProvider,
                            recordType,
                            resourceDetailInfo,
                            unreadableResourceErrors ?: emptySet()
                        )

                    }

                    // The first argument is true while any of user, provider, detail info or
                    // category is missing, even if resourceDetail is already built. For example,
                    // with provider, detail and category present but no current user, the model
                    // carries a detail and true. The second argument is null without a current
                    // user, otherwise whether that user is the screen's user.
                    return ResourceDetailModel(
                        currentUser == null || dataProvider == null || resourceDetailInfo == null || recordType == null,
                        currentUser?.identifier?.equals(
                            userIdentifier
                        ),
                        resourceDetail,
                        renderingException
                    )

                }
            }

            /**
             * Returns the Update channel of the actor that genericReduxActor starts in
             * coroutineScope, with reduce as the reducer and toViewState as the transformer. Its
             * models go to sendChannel, which is the response channel in invoke.
             */
            fun createStateActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<ResourceDetailModel>,
                initialState: InternalState
            ): SendChannel<Update> {
                return coroutineScope.genericReduxActor(
                    initialState = initialState,
                    reducer = { state: InternalState, update: Update -> reduce(state, update) },
                    transformer = { state: InternalState -> toViewState(state) },
                    sendChannel = sendChannel
                )
            }
        }
    }
}
