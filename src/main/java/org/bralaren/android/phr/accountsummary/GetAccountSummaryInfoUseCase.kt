/*
 * Builds the signed-in user's account summary as a stream of AccountSummaryInfo values, driven by
 * a Redux-style actor. createStateFlow wires up three pieces. The first is an actor from
 * Store.Reducer.createStateMachine, which folds Store.Action values into InternalState and passes
 * each projected state to an unlimited state channel. The second is a coroutine on the IO
 * dispatcher that feeds source updates into that actor. The third is a consumer that turns
 * RefetchProfileImageAction requests into profile image reloads. The reducer and the projection
 * are pure functions of the state, so every change reaches the state only through the actor's
 * channel.
 */
package org.bralaren.android.phr.accountsummary

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.user.ProfileImageSizeType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument

/**
 * Holds no state of its own, so each createStateFlow call builds a separate actor and separate
 * channels.
 */
class GetAccountSummaryInfoUseCase(
    val userRepository: UserRepository,
    val interappRepository: InterappRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val logRepository: LogRepository,
    val screenLockRepository: ScreenLockRepository,
    val didRepository: DIDRepository,
) {

    class Store {

        /**
         * A null field means that data has not arrived yet, and toAccountSummaryState uses this to
         * hold back output. An empty-list default cannot be told apart from an update that was
         * really empty.
         */
        data class InternalState(
            val user: User? = null,
            val profileImage: Bitmap? = null,
            val connectionTypes: List<ConnectionType> = listOf(),
            val connections: List<Connection> = listOf(),
            val authorizationConsents: List<AuthorizationConsent>? = null,
            val linkedProviders: Set<DataProvider> = setOf(),
            val appInterfaceElements: Map<String, ClientApplicationInterfaceElements>? = null,
            val isBiometricAuthEnabled: Boolean? = null,
            val lastDataSyncEventIdentifiers: Map<Identifier<DataProvider>, DataSyncEventIdentifier>? = null,
            val lastAuthLogs: Map<Identifier<DataProvider>, ProviderAuthLog>? = null,
            val did: DidDocument? = null,
            val inProgressDataSyncIdentifiers: Set<DataSyncEventIdentifier>? = null,
        )

        companion object Reducer {

            /**
             * Produces one entry per distinct app that has a consent. Example: consents c1 for app
             * a and c2 for app b, plus one connection for a that lists c1, give
             * Existing(connection, c1) and Revoked(b).
             */
            private fun mergeConnectionTypes(
                authConsents: List<AuthorizationConsent>,
                connections: List<Connection>): List<ConnectionType> {
                val appIds = authConsents.map { it.appId }.toSet()
                val authorizationConsentsById = authConsents.associateBy { it.identifier }
                // If several connections share an appId, associateBy keeps only the last one.
                val connectionsByAppId = connections.associateBy { it.appId }
                // The loop runs over app ids taken from the consents. A connection whose app has
                // no consent therefore never appears in the result.
                return appIds.mapNotNull { appId ->
                    connectionsByAppId[appId].let { connection ->
                        if (connection == null)
                            // The app has consents but no current connection, so it is reported as
                            // revoked.
                            ConnectionType.Revoked(appId)
                        else {
                            // Consent ids that are missing from the current consent list are
                            // ignored. If none of them match, the null result makes mapNotNull
                            // drop the app entirely.
                            val earliestAuthorizationConsent = connection.authorizationConsentIdentifiers.mapNotNull {
                                authorizationConsentsById[it]
                            }.minByOrNull { it.createDate }
                            earliestAuthorizationConsent?.let { earliestAuthConsent ->
                                ConnectionType.Existing(connection, earliestAuthConsent)
                            }
                        }
                    }
                }
            }

            internal fun applyAction(state: InternalState, action: Action): InternalState {
                // An UpdateUser with a different identifier replaces the whole state with a fresh
                // one holding only that user. Because the initial user is null, the first
                // UpdateUser also discards any fields set before it.
                return when (action) {
                    is Action.UpdateUser -> if (state.user?.identifier == action.user.identifier) state.copy(user = action.user)
                    else InternalState(user = action.user)
                    is Action.UpdateProfileImage -> state.copy(profileImage = action.profileImage)
                    is Action.UpdateLinkedProviders -> state.copy(linkedProviders = action.providers.toSet())
                    is Action.UpdateConnections -> {
                        // Connection types depend on both connections and consents. Each half is
                        // recomputed here against the stored other half, so the two updates may
                        // arrive in either order. Consents count as empty until they first arrive.
                        state.copy(
                            connections = action.connections,
                            connectionTypes = mergeConnectionTypes(
                                authConsents = state.authorizationConsents ?: listOf(),
                                connections = action.connections
                            ))
                    }
                    is Action.UpdateAuthorizationConsents -> {
                        // This mirrors UpdateConnections: the new consents are merged with the
                        // connections already stored.
                        state.copy(
                            authorizationConsents = action.consents,
                            connectionTypes = mergeConnectionTypes(
                                authConsents = action.consents,
                                connections = state.connections
                            ))
                    }
                    is Action.UpdateBiometricAuthEnabled -> state.copy(isBiometricAuthEnabled = action.isEnabled)
                    is Action.UpdateAppInterfaceElements -> state.copy(
                        appInterfaceElements = action.elements.associateBy { it.appId }
                    )
                    is Action.UpdateLastDataSyncEventIdentifiers -> state.copy(lastDataSyncEventIdentifiers = action.identifiers.associateBy{ it.providerId })
                    is Action.UpdateLastProviderAuthLogs -> state.copy(lastAuthLogs = action.logs.associateBy { it.providerId })
                    is Action.UpdateDID -> state.copy(did = action.did)
                    is Action.UpdateInProgressDataSyncEventIdentifiers -> state.copy(inProgressDataSyncIdentifiers = action.dataSyncEventIdentifiers)
                    // Leaves the state unchanged.
                    Action.Idle -> state
                }
            }

            /**
             * Returns null until the user, the app interface elements and the consents have each
             * been received. Once they have, it returns a full summary.
             */
            internal fun toAccountSummaryState(state: InternalState): AccountSummaryInfo? {
                // Verify all required fields are non-null
                val user = state.user
                val appInterfaceElements = state.appInterfaceElements
                val authorizationConsents = state.authorizationConsents
                if (user == null || appInterfaceElements == null || authorizationConsents == null)
                    return null

                // Reduces the in-progress sync events to provider ids, so a provider shows as
                // refreshing if any of its syncs is running.
                val inProgressDataSyncProviderIds = state.inProgressDataSyncIdentifiers?.map { it.providerId }?.toSet() ?: setOf()

                val lastAuthLogsByProviderIds = state.lastAuthLogs
                val lastDataSyncEventIdentifiersByProviderIds = state.lastDataSyncEventIdentifiers

                // Only linked providers that have a last auth log are shown. A missing sync event
                // identifier is allowed and stays null. The result is sorted by provider name.
                val dataProvidersWithAuthAndDataSyncEventIdentifiers = state.linkedProviders.mapNotNull { dataProvider ->
                    lastAuthLogsByProviderIds?.get(dataProvider.identifier)?.let { DataProviderWithAuthAndDataSyncEventIds(
                        dataProvider = dataProvider,
                        lastAuthLog = it,
                        lastDataSyncEventIdentifier = lastDataSyncEventIdentifiersByProviderIds?.get(dataProvider.identifier),
                        isRefreshing = inProgressDataSyncProviderIds.contains(dataProvider.identifier)
                    )
                    }
                }.sortedWith(compareBy { it.dataProvider.name })

                // The biometric flag reads as false until it is reported, and the DID may stay
                // null.
                return AccountSummaryInfo(
                    user = user,
                    profilePicture = state.profileImage,
                    linkedProviders = dataProvidersWithAuthAndDataSyncEventIdentifiers,
                    connections = state.connectionTypes,
                    clientAppInterfaceElements = appInterfaceElements,
                    isBiometricAuthEnabled = state.isBiometricAuthEnabled ?: false,
                    did = state.did
                )
            }

            @OptIn(ExperimentalCoroutinesApi::class)
            fun createStateMachine(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<AccountSummaryInfo>
            ): SendChannel<Action> {
                // Every action goes through applyAction and then toAccountSummaryState, starting
                // from an empty InternalState. The projections go to sendChannel.
                return coroutineScope.genericReduxActor(
                    initialState = InternalState(),
                    reducer = { state, action -> applyAction(state, action) },
                    transformer = { state -> toAccountSummaryState(state) },
                    sendChannel = sendChannel,
                    onClose = ActorCompletionLogger
                )
            }

            /**
             * Used as the actor's completion callback. It prints the same message whether the
             * actor finished normally or with a cause, and it ignores the cause.
             */
            private object ActorCompletionLogger : (Throwable?) -> Unit {
                override fun invoke(cause: Throwable?) {
                    println("This actor has completed")
                }
            }
        }

        /**
         * The only inputs the reducer accepts. Each Update action replaces its own field or fields
         * and leaves the rest as they are, apart from the reset done by UpdateUser.
         */
        sealed class Action {
            object Idle : Action()
            data class UpdateUser(val user: User) : Action()
            /**
             * A null bitmap clears the profile image that is shown.
             */
            data class UpdateProfileImage(val profileImage: Bitmap?) : Action()
            /**
             * Converted to a set in the reducer, so duplicate providers collapse.
             */
            data class UpdateLinkedProviders(val providers: List<DataProvider>): Action()
            data class UpdateConnections(val connections: List<Connection>): Action()
            data class UpdateAuthorizationConsents(val consents: List<AuthorizationConsent>) : Action()
            data class UpdateBiometricAuthEnabled(val isEnabled: Boolean): Action()
            data class UpdateAppInterfaceElements(val elements: List<ClientApplicationInterfaceElements>) : Action()
            /**
             * Keyed by providerId in the reducer, so the last identifier for a provider wins.
             */
            data class UpdateLastDataSyncEventIdentifiers(val identifiers: List<DataSyncEventIdentifier>): Action()
            /**
             * Keyed by providerId in the same way, so the last log in the list wins for each
             * provider.
             */
            data class UpdateLastProviderAuthLogs(val logs: List<ProviderAuthLog>): Action()
            data class UpdateDID(val did: DidDocument?): Action()
            /**
             * Replaces the whole in-progress set rather than adding to it.
             */
            data class UpdateInProgressDataSyncEventIdentifiers(val dataSyncEventIdentifiers: Set<DataSyncEventIdentifier>): Action()
        }
    }

    /**
     * Maps one value read from a source to an action and sends it to the actor; a null action
     * sends nothing.
     */
    private suspend fun <T> SetupActorChannelCollector(
        value: T,
        channel: SendChannel<Store.Action>,
        toAction: suspend (T) -> Store.Action?
    ) {
        toAction(value)?.let { channel.send(it) }
    }

    private fun launchStateUpdates(coroutineScope: CoroutineScope, channel: SendChannel<Store.Action>) {
        // Setup actor coroutine to process Redux actions: every current user starts the
        // collectors of its sources (UserSyncCollector).
        coroutineScope.launch(Dispatchers.IO) {
            // The fully qualified name resolves to the package-level declaration, not to the
            // private member function of the same name. It receives this use case and the actor's
            // channel and runs inside this IO coroutine.
            org.bralaren.android.phr.accountsummary.SetupActorChannelCollector(this@GetAccountSummaryInfoUseCase, channel)
                .setupActorChannel(this)
        }
    }

    fun createStateFlow(coroutineScope: CoroutineScope): ChannelPair<RefetchProfileImageAction, AccountSummaryInfo> {
        // Both channels are unlimited, so senders never suspend while the actor or the UI falls
        // behind.
        val actionChannel = Channel<RefetchProfileImageAction>(Channel.UNLIMITED)
        val stateChannel = Channel<AccountSummaryInfo>(Channel.UNLIMITED)
        // The actor sends its projections into stateChannel, which the caller receives as the
        // second half of the pair.
        val reduxActor = Store.Reducer.createStateMachine(coroutineScope, stateChannel)
        // When the caller closes the state channel, the actor's input is closed as well, so the
        // actor stops.
        stateChannel.invokeOnClose { reduxActor.close() }
        // Starts the source feed after the actor exists, so every action it sends has a receiver.
        launchStateUpdates(coroutineScope, reduxActor)
        coroutineScope.launch{
            // Handles requests one at a time in arrival order, and stops when actionChannel is
            // closed.
            actionChannel.consumeEach { requestHandler(it, reduxActor) }
        }
        return ChannelPair(actionChannel, stateChannel)
    }

    private suspend fun requestHandler(action: RefetchProfileImageAction, sendChannel: SendChannel<Store.Action>) {
        // Only RefetchProfileImage has an effect, and any other request is ignored.
        when (action) {
            is RefetchProfileImageAction.RefetchProfileImage -> {
                // Always loads the SMALL size. The result, which may be null, goes back through
                // the actor as an ordinary UpdateProfileImage action.
                val profileImage = userRepository.getUserProfilePicture(action.userId, ProfileImageSizeType.SMALL)
                sendChannel.send(Store.Action.UpdateProfileImage(profileImage))
            }
            else -> return
        }
    }

}
