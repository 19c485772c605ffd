/*
 * Builds a live detail view of one data provider for the current user by merging several
 * repository streams into one reduced state. observeProviderDetail creates a response channel and
 * an action channel from the reducer companion. It then launches collectors that turn user, log,
 * sync, DID, token, patient resource and provider emissions into UpdateAction values, all sent to
 * that one action channel. The actor built by genericReduxActor is given reduce as its reducer and
 * toProviderDetailInfo as its transformer, and that transformer yields null until a user, a
 * provider and a provider auth log are all known. Requests on the returned request channel become
 * actions the same way, and closing the response channel closes the action channel.
 */
package org.bralaren.android.phr.providerdetail

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument

/**
 * Keeps no per-call state of its own, so each observeProviderDetail call gets its own channels and
 * its own InternalState, and all of its collectors run in the caller's scope.
 */
class ProviderDetailInfoUseCase(
    val userRepository: UserRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val logRepository: LogRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    val didRepository: DIDRepository
) {

    /**
     * Resolved once, on first use, for the verbose log written when the local patient resource
     * lookup fails.
     */
    private val tag: String by lazy { ProviderDetailInfoUseCase::class.java.simpleName }

    /**
     * The action channel is created before launchProviderUpdates and the request consumer start,
     * because both send to it. This returns at once, since it only launches coroutines; cancelling
     * coroutineScope cancels every collector it started.
     */
    fun observeProviderDetail(
        providerIdentifier: Identifier<DataProvider>,
        coroutineScope: CoroutineScope,
    ): ChannelPair<ProviderAuthState, ProviderDetailInfo> {

        // With unlimited buffers, senders never suspend waiting for a reader, so a slow consumer
        // lets requests and info updates pile up in memory instead of blocking the collectors.
        val requestChannel = Channel<ProviderAuthState>(Channel.UNLIMITED)
        val responseChannel = Channel<ProviderDetailInfo>(Channel.UNLIMITED)

        // Set up the data flows
        val actionChannel = ProviderDetailModels.ProviderDetailReducer.createActionChannel(coroutineScope, responseChannel)

        // Closing the response side also ends the actor's input. After that, sends on
        // actionChannel from collectors still running throw instead of queueing.
        responseChannel.invokeOnClose {
            actionChannel.close()
        }

        launchProviderUpdates(providerIdentifier, coroutineScope, actionChannel)

        // consumeEach ends when requestChannel is closed. It runs on the scope's own dispatcher,
        // unlike the two Dispatchers.Default collectors.
        coroutineScope.launch {
            requestChannel.consumeEach { handleRequest(it, actionChannel) }
        }

        // The caller owns both ends: it sends requests into the first channel and reads info from
        // the second.
        return ChannelPair(requestChannel, responseChannel)
    }

    /**
     * Only Default is handled, and it maps to NoOpUpdate, which reduce returns unchanged. The
     * actor therefore sees an action that causes no state change. If ProviderAuthState has other
     * subtypes, they send nothing.
     */
    private suspend fun handleRequest(eventType: ProviderAuthState, sendChannel: SendChannel<ProviderDetailModels.UpdateAction>) {
        when (eventType) {
            is ProviderAuthState.Default -> {
                sendChannel.send(ProviderDetailModels.UpdateAction.NoOpUpdate)
            }
        }
    }

    /**
     * Launches two independent collectors, one driven by the current user and one by the provider
     * list. Neither waits for the other, so UpdateProvider may arrive before or after UpdateUser.
     * Because reduce keeps provider across UpdateUser, either order ends with the provider set.
     */
    private fun launchProviderUpdates(
        identifier: Identifier<DataProvider>,
        coroutineScope: CoroutineScope,
        sendChannel: SendChannel<ProviderDetailModels.UpdateAction>
    ) {
        // Gets `user`, `authLogs`, the patient resource, the sync events and the DIDs
        coroutineScope.launch(Dispatchers.Default) {
            // Every user emission goes through UpdateUser, which clears authLogs. The user's logs
            // are then observed again, so info stays null until the log flow emits for this user.
            userRepository.observeCurrentUser().filterNotNull().collectLatest { user ->
                sendChannel.send(ProviderDetailModels.UpdateAction.UpdateUser(user))
                // The user's collectors end with the user, so a new user's updates follow its
                // UpdateUser and none of the old user's come after.
                kotlinx.coroutines.coroutineScope {
                    // These run alongside the log collector and send on the same channel, so their
                    // actions and its can arrive in any order.
                    launch {
                        // This covers all of the user's in-progress sync events, not only this
                        // provider's; toProviderDetailInfo filters them by providerId. Each
                        // emission replaces the whole set, and toSet drops duplicates.
                        logRepository
                            .observeDataSyncEventIdentifiers(user.identifier)
                            .collect { identifiers ->
                                sendChannel.send(
                                    ProviderDetailModels.UpdateAction.UpdateInProgressDataSyncEventIdentifiers(
                                        identifiers.toSet()
                                    )
                                )
                            }
                    }
                    launch {
                        // Keyed by both the user and this provider. Each emission replaces
                        // lastDataSyncEventIdentifier, which toProviderDetailInfo may still hide
                        // if it is older than the last disconnect.
                        logRepository.observeDataSyncEventIdentifier(user.identifier, identifier).collect {
                            sendChannel.send(ProviderDetailModels.UpdateAction.UpdateLastDataSyncEventIdentifier(it))
                        }
                    }
                    launch {
                        // collectLatest cancels the token collection started for the previous did
                        // when a new did arrives, so a token matching an older did cannot mark it
                        // connected afterwards.
                        didRepository.observeDID(user.identifier)
                            .collectLatest { did ->
                                sendChannel.send(ProviderDetailModels.UpdateAction.UpdateUserDID(did))
                                // A null did is still sent, but starts no token collection.
                                did?.also {
                                    // Suspends until the token flow completes, which keeps this
                                    // collectLatest block alive. It is also where cancellation
                                    // lands when a newer did arrives.
                                    kotlinx.coroutines.coroutineScope {
                                        dataProviderRepository.observeAccessToken(
                                            identifier,
                                            user.identifier
                                        ).collect { token ->
                                            // Only a connected DID short identifier equal to this
                                            // did's id marks it connected; any other value, null
                                            // included, is ignored.
                                            if (token == it.id) {
                                                // Besides UpdateUser, nothing clears connectedDID. A
                                                // later non-matching token, or an UpdateUserDID
                                                // carrying null, leaves the previously connected DID
                                                // in state.
                                                sendChannel.send(ProviderDetailModels.UpdateAction.UpdateConnectedDID(did))
                                            }
                                        }
                                    }
                                }
                            }
                    }
                    // Each field takes the newest log, or the newest entry of that status, of this
                    // provider. An empty list gives all nulls, and toProviderDetailInfo then yields
                    // null.
                    logRepository.observeProviderAuthLogs(user.identifier).map { logs ->
                        logs.filter { it.providerId == identifier }.asReversed()
                    }.collect {
                        // For example, if the filtered list is [a, b, c], the reversed list is [c,
                        // b, a]. lastLog is c, and each other field is the first match scanning c,
                        // then b, then a.
                        sendChannel.send(
                            ProviderDetailModels.UpdateAction.UpdateProviderAuthLogEvents(
                                ProviderDetailModels.ProviderAuthLogEvents(
                                    lastLog = it.firstOrNull(),
                                    lastDisconnect = it.find {
                                        // Deleted providers and failed linkings count as
                                        // disconnects along with intentional ones, so they also drop
                                        // older sync events further down.
                                        it.authStatus == DataProviderAuthStatus.intentionallyDisconnected
                                                || it.authStatus == DataProviderAuthStatus.deleted
                                                || !it.isSuccess()
                                    },
                                    lastActive = it.find { it.authStatus == DataProviderAuthStatus.active },
                                    lastNeedsAuth = it.find { it.authStatus == DataProviderAuthStatus.needsAuth },
                                )
                            )
                        )

                        // Only a connected provider has a locally stored patient resource.
                        when (it.firstOrNull()?.authStatus) {
                            // Only the status of the newest log matters here. If it is deleted or any
                            // other status, no lookup is made, and any resource already in the state
                            // stays.
                            DataProviderAuthStatus.needsAuth,
                            DataProviderAuthStatus.active -> {
                                // The lookup suspends inside the log collector, so the next log
                                // emission is handled only after it returns.
                                try {
                                    val resource = fhirRecordsDataSourceRepository
                                        .getDataProviderResource(user.identifier, identifier)
                                    // A null result sends nothing, which leaves any earlier
                                    // resource in state.
                                    if (resource != null) {
                                        sendChannel.send(
                                            ProviderDetailModels.UpdateAction.UpdateLocalPatientResource(resource)
                                        )
                                    }
                                } catch (e: Throwable) {
                                    // A failure is logged at verbose level and goes no further.
                                    // The log collector keeps running and the state keeps its
                                    // previous resource.
                                    Log.v(tag, "Exception retrieving patient resource locally $e")
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }

        // Gets `provider` and `supportsHealthCards`
        coroutineScope.launch(Dispatchers.Default) {
            // Each emission rescans the whole list. If this provider is absent, nothing is sent
            // and the state keeps the last provider seen. getCapabilities is called again on every
            // emission where the provider is present, and it reports support only when the
            // capability list contains the exact string "health-cards".
            dataProviderRepository.observeDataProviders().collect { providers ->
                providers.firstOrNull { it.identifier == identifier }
                    ?.let {
                        // If we have a provider, send an update to the state actor
                        sendChannel.send(ProviderDetailModels.UpdateAction.UpdateProvider(it))

                        // If we're able to resolve this provider's supported data groups
                        runCatching { dataProviderRepository.getCapabilities(it) }.fold(
                            onSuccess = {
                                sendChannel.send(
                                    ProviderDetailModels.UpdateAction.UpdateSupportsHealthCards(
                                        supportsHealthCards = it.contains("health-cards")
                                    )
                                )
                            },
                            onFailure = {
                                // error fetching/resolving metadata
                                Log.e("providerDetailInfo", "metadata update", it)
                            },
                        )
                    }
            }
        }
    }

    /**
     * Groups the actions, the state and the reducer. Only the companion's createActionChannel is
     * reached from the enclosing class.
     */
    private class ProviderDetailModels {

        /**
         * Most subclasses replace exactly one InternalState field. The exceptions are UpdateUser,
         * which resets most fields, and NoOpUpdate, which changes nothing.
         */
        sealed class UpdateAction {
            object NoOpUpdate : UpdateAction()
            data class UpdateUser(val user: User) : UpdateAction()
            data class UpdateProvider(val provider: DataProvider) : UpdateAction()
            data class UpdateProviderAuthLogEvents(val logs: ProviderAuthLogEvents) : UpdateAction()
            data class UpdateLocalPatientResource(val resource: IBaseResource) : UpdateAction()
            data class UpdateLastDataSyncEventIdentifier(val identifier: DataSyncEventIdentifier) : UpdateAction()
            /**
             * Can carry null when the DID flow emits null, and reduce then stores null.
             */
            data class UpdateUserDID(val did: DidDocument?) : UpdateAction()
            /**
             * Nullable in type, but it is only sent here with a non-null did whose id matched a
             * token.
             */
            data class UpdateConnectedDID(val connectedDID: DidDocument?) : UpdateAction()
            data class UpdateInProgressDataSyncEventIdentifiers(val identifiers: Set<DataSyncEventIdentifier>) : UpdateAction()
            data class UpdateSupportsHealthCards(val supportsHealthCards: Boolean) : UpdateAction()
        }

        /**
         * Each field is null on its own when no matching log exists. If lastLog is null,
         * toProviderDetailInfo yields null even though authLogs itself is set.
         */
        data class ProviderAuthLogEvents(
            val lastLog: ProviderAuthLog?,
            val lastDisconnect: ProviderAuthLog?,
            val lastActive: ProviderAuthLog?,
            val lastNeedsAuth: ProviderAuthLog?
        )

        /**
         * Null in any field means that piece has not arrived since the last UpdateUser. A null or
         * an empty in-progress set both give isFetchingData false.
         */
        private data class InternalState(
            val user: User?,
            val provider: DataProvider?,
            val authLogs: ProviderAuthLogEvents?,
            val localPatientResource: IBaseResource?,
            val lastDataSyncEventIdentifier: DataSyncEventIdentifier?,
            val inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>?,
            val supportsHealthCards: Boolean?,
            val userDID: DidDocument?,
            val connectedDID: DidDocument?,
        )

        companion object ProviderDetailReducer {

            /**
             * A pure function of state and action. Every branch returns a new or identical state,
             * and nothing is mutated.
             */
            private fun reduce(state: InternalState, action: UpdateAction): InternalState {
                return when (action) {
                    is UpdateAction.NoOpUpdate -> {
                        state
                    }
                    is UpdateAction.UpdateUser -> {
                        // A new user resets everything but the provider and health card support
                        InternalState(
                            user = action.user,
                            provider = state.provider,
                            authLogs = null,
                            localPatientResource = null,
                            lastDataSyncEventIdentifier = null,
                            inProgressDataSyncEventIdentifiers = null,
                            supportsHealthCards = state.supportsHealthCards,
                            userDID = null,
                            connectedDID = null,
                        )
                    }
                    is UpdateAction.UpdateProvider -> {
                        state.copy(provider = action.provider)
                    }
                    is UpdateAction.UpdateProviderAuthLogEvents -> {
                        state.copy(authLogs = action.logs)
                    }
                    is UpdateAction.UpdateLocalPatientResource -> {
                        state.copy(localPatientResource = action.resource)
                    }
                    is UpdateAction.UpdateLastDataSyncEventIdentifier -> {
                        state.copy(lastDataSyncEventIdentifier = action.identifier)
                    }
                    is UpdateAction.UpdateInProgressDataSyncEventIdentifiers -> {
                        state.copy(inProgressDataSyncEventIdentifiers = action.identifiers)
                    }
                    is UpdateAction.UpdateSupportsHealthCards -> {
                        state.copy(supportsHealthCards = action.supportsHealthCards)
                    }
                    is UpdateAction.UpdateUserDID -> {
                        state.copy(userDID = action.did)
                    }
                    is UpdateAction.UpdateConnectedDID -> {
                        state.copy(connectedDID = action.connectedDID)
                    }
                }
            }

            private fun toProviderDetailInfo(state: InternalState): ProviderDetailInfo? {
                // The checks run in order (user, provider, authLogs, lastLog), and the first
                // missing piece ends the build with null.
                val user = state.user ?: return null
                val provider = state.provider ?: return null
                val authLogs = state.authLogs ?: return null
                val lastAuthLog = authLogs.lastLog ?: return null
                // Recomputed from the stored resource on every call, so each transform parses it
                // again. A missing resource gives null rather than blocking the info.
                val patientResource = state.localPatientResource?.let { PatientResourceValues.fromResource(it) }

                // Only keep the last sync if it was fetched no earlier than the last disconnect
                val lastDataSyncEventIdentifier =
                    state.lastDataSyncEventIdentifier?.takeIf {
                        // A sync with no fetchedTime is always dropped. With no disconnect, the
                        // elvis compares fetchedTime with itself, so the sync is kept. With a
                        // disconnect at time 100, a fetch at 150 or 100 is kept and a fetch at 50
                        // is dropped.
                        val lastFetchedTime = it.fetchedTime ?: return@takeIf false

                        (authLogs.lastDisconnect?.createDate ?: lastFetchedTime) <= lastFetchedTime
                    }

                val inProgressJobStates = state.inProgressDataSyncEventIdentifiers
                // For example, with in-progress events for providers P and Q, a detail view for P
                // shows fetching and one for R does not.
                val isFetchingData = inProgressJobStates != null && inProgressJobStates.any {
                    it.providerId == provider.identifier
                }

                // The arguments are positional, so their order must match ProviderDetailInfo's
                // parameter order.
                return ProviderDetailInfo(
                    user,
                    provider,
                    lastAuthLog,
                    patientResource,
                    lastDataSyncEventIdentifier,
                    authLogs.lastNeedsAuth,
                    isFetchingData,
                    state.supportsHealthCards,
                    state.userDID,
                    state.connectedDID,
                )
            }

            /**
             * Called once per observeProviderDetail call. Each call therefore starts a new actor
             * whose state begins empty.
             */
            fun createActionChannel(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<ProviderDetailInfo>,
            ): SendChannel<UpdateAction> = initializeRedux(coroutineScope, sendChannel)

            // Serially reduces actions into the internal state and emits the resulting info
            private fun initializeRedux(
                scope: CoroutineScope,
                sendChannel: SendChannel<ProviderDetailInfo>
                ) = scope.genericReduxActor(
                initialState = InternalState(
                    user = null,
                    provider = null,
                    authLogs = null,
                    localPatientResource = null,
                    lastDataSyncEventIdentifier = null,
                    inProgressDataSyncEventIdentifiers = null,
                    supportsHealthCards = null,
                    userDID = null,
                    connectedDID = null,
                ),
                reducer = { fromState: InternalState, action: UpdateAction ->
                    val resultState = ProviderDetailReducer.reduce(fromState, action)
                    val resultAction = ProviderDetailReducer.toProviderDetailInfo(resultState)

                    val infoUpdate = if (resultAction == null) {
                        // Logging only, and the checks run in this order. For example, a first
                        // UpdateProvider on the empty state still yields null info, since user
                        // stays null. The user check fails and the provider check matches, so the
                        // log reads "state provider nil -> non-nil". toProviderDetailInfo is
                        // computed here for the log and again by the transformer.
                        if (fromState.user == null && resultState.user != null) {
                            "state user nil -> non-nil"
                        } else if (fromState.provider == null && resultState.provider != null ) {
                            "state provider nil -> non-nil"
                        } else if (fromState.authLogs == null && resultState.authLogs != null ){
                            "state authLogs nil -> non-nil"
                        } else {
                            "state nil"
                        }
                    } else {
                        "created info!"
                    }

                    Log.i(
                        "providerDetailInfo",
                        "ProviderDetailInfo(from: $action, to: $infoUpdate)"
                    )
                    resultState
                },
                transformer = { state: InternalState -> ProviderDetailReducer.toProviderDetailInfo(state) },
                sendChannel = sendChannel
            )
        }
    }

    companion object {

        private val simpleNameSupplier: Lazy<() -> String?> = lazy {
            { ProviderDetailInfoUseCase::class.simpleName }
        }
    }
}
