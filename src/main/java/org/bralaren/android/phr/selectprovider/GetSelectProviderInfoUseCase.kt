package org.bralaren.android.phr.selectprovider

import timber.log.Timber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.android.phr.onboarding.OnboardingAction
import org.bralaren.android.phr.ui.provider.ProviderAuthState

/**
 * Combines the current user, the provider list, the user's linked provider ids, an optional
 * referring client app, the search query and a timeout flag into a stream of
 * SelectProviderInfoModel values. Several producer coroutines turn repository updates into
 * Actor.Action messages, and a reducer folds them into InternalState. Each state is then turned
 * into a view model.
 */
class GetSelectProviderInfoUseCase(private val interappRepository: InterappRepository,
                                   private val userRepository: UserRepository,
                                   private val smartDataProviderRepository: SMARTDataProviderRepository,
                                   private val logRepository: LogRepository) {

    /**
     * Starts one coroutine per data source in the given scope. Each one only sends actions to the
     * actor's input channel, so the order in which their results arrive is not fixed.
     */
    private fun setupActorChannel(selectProviderContext: ProviderAuthState,
                                  timeout: Long,
                                  coroutineScope: CoroutineScope,
                                  sendChannel: SendChannel<GetSelectProviderInfoUseCase.Actor.Action>) {

        coroutineScope.launch(Dispatchers.Main) {
            // Sends TimeoutReached once after the delay, whatever else has loaded by then. The
            // flag is then passed through to the model for the UI to use.
            delay(timeout)
            sendChannel.send(Actor.Action.TimeoutReached)
        }

        coroutineScope.launch(Dispatchers.Default) {
            // Each emitted provider list replaces allProviders as a whole.
            smartDataProviderRepository.observeDataProviders().collect {
                sendChannel.send(Actor.Action.ProvidersLoaded(it))
            }
        }

        // If we are using an app to help select the provider, we load the app
        // and then its preferred list is used in building the provider points to them.
        val appId = when (selectProviderContext) {
            is ProviderAuthState.NoOnboardingState -> null
            is ProviderAuthState.OnboardingTypeState -> {
                // Only an AppSelected onboarding action yields an app id. Every other context
                // leaves appId null.
                when (val onboardingAction = selectProviderContext.onboardingType) {
                    is OnboardingAction.Start -> null
                    is OnboardingAction.ProviderSelected -> null
                    is OnboardingAction.AppSelected -> {
                        onboardingAction.appId
                    }
                    else -> null
                }
            }
            else -> null
        }

        // With no app id, no ClientAppReceived is ever sent, so referringClientApp stays null.
        appId?.let {
            coroutineScope.launch(Dispatchers.Default) {
                interappRepository.observeClientApplication(it).collect {
                    // Null emissions are skipped, so a client app already received stays in the
                    // state.
                    if (it != null) {
                        sendChannel.send(Actor.Action.ClientAppReceived(it))
                    }
                }
            }

        }

        coroutineScope.launch(Dispatchers.Default) {
            // collectLatest cancels the previous user's log collection when a new user is emitted,
            // so linked ids for an earlier user are not sent after a switch. A null user sends
            // nothing, and the state keeps the last user it had.
            userRepository.observeCurrentUser().collectLatest {
                if (it == null)  {
                    return@collectLatest
                }
                // Sent before the logs are observed. The reducer clears linkedProviderIds on
                // UserChanged, so toViewState returns null until this user's LinkedIdsLoaded
                // arrives.
                sendChannel.send(Actor.Action.UserChanged(it))
                logRepository.observeProviderAuthLogsByProvider(it.identifier).collect {
                    // A provider counts as linked only when its status is active or
                    // needsVerification and its entry reports success. For example, A active and
                    // successful plus B needsAuth gives {A}. toSet collapses repeated provider
                    // ids.
                    val linked = it.values.filter {
                        when(it.authStatus) {
                            DataProviderAuthStatus.active -> it.isSuccess()
                            DataProviderAuthStatus.needsVerification -> it.isSuccess()
                            DataProviderAuthStatus.needsAuth -> false
                            DataProviderAuthStatus.intentionallyDisconnected -> false
                            DataProviderAuthStatus.deleted -> false
                        }
                    }.map { it.providerId }.toSet()
                    sendChannel.send(Actor.Action.LinkedIdsLoaded(linked))
                }
            }
        }
    }

    /**
     * Returns the request channel the caller sends SearchAction values into, and the model channel
     * it reads models from. Both channels are unlimited, so sends into them do not suspend on
     * capacity. The actor is built before the producers start, so they always have a channel to
     * send to.
     */
    operator fun invoke(selectProviderContext: ProviderAuthState,
                        coroutineScope: CoroutineScope,
                        timeout: Long):
            ChannelPair<SearchAction, SelectProviderInfoModel> {

        val requestChannel = Channel<SearchAction>(capacity = Channel.UNLIMITED)
        val modelChannel = Channel<SelectProviderInfoModel>(capacity = Channel.UNLIMITED)

        val internalSendChannel = Actor.buildActor(
                selectProviderContext = selectProviderContext,
                coroutineScope = coroutineScope,
                sendChannel = modelChannel)

        // When the consumer closes the model channel, the actor's input channel is closed with the
        // same cause. Later sends from the producer coroutines then fail instead of feeding a
        // finished actor.
        modelChannel.invokeOnClose { t ->
            internalSendChannel.close(t)
        }

        setupActorChannel(selectProviderContext, timeout, coroutineScope, internalSendChannel)

        // Forwards requests in arrival order. The loop ends only when requestChannel is closed.
        coroutineScope.launch {
            for (request in requestChannel) {
                this@GetSelectProviderInfoUseCase.requestHandler(request, internalSendChannel)
            }
        }

        return ChannelPair(requestChannel, modelChannel)
    }

    /**
     * Maps each UI request to an actor action. Query is the only request case handled here.
     */
    private suspend fun requestHandler(request: SearchAction, actions: SendChannel<Actor.Action>) {
        when(request) {
            is SearchAction.Query -> {
                actions.send(Actor.Action.QueryChanged(request.query))
            }
        }
    }

    /**
     * Holds the actions, the state and the pure reducer and view functions that buildActor
     * connects into one actor.
     */
    class Actor {

        /**
         * One subclass per kind of input. Each of them, apart from UserChanged, changes exactly
         * one field of InternalState.
         */
        sealed class Action {
            /**
             * The reducer returns the state unchanged for this action.
             */
            object NoOp : Action()
            class UserChanged(val user: User): Action()
            class LinkedIdsLoaded(val providerIds: Set<Identifier<DataProvider>>): Action()
            class ProvidersLoaded(val providers: List<DataProvider>): Action()
            class ClientAppReceived(val clientApp: ClientApplication): Action()
            class QueryChanged(val query: String): Action()
            object TimeoutReached: Action()
        }

        /**
         * Null in currentUser, allProviders or linkedProviderIds means not loaded yet. toViewState
         * and needsSelection treat null differently from an empty value.
         */
        data class InternalState(val currentUser: User?,
                                 val allProviders: List<DataProvider>?,
                                 val linkedProviderIds: Set<Identifier<DataProvider>>?,
                                 val currentQuery: String,
                                 val selectProviderContext: ProviderAuthState,
                                 val referringClientApp: ClientApplication?,
                                 val timeoutReached: Boolean
        )

        companion object {

            /**
             * Starts from a state where nothing is loaded and the query is empty. It passes
             * reduceState and toViewState to genericReduxActor and returns that actor's input
             * channel.
             */
            fun buildActor(selectProviderContext: ProviderAuthState,
                           coroutineScope: CoroutineScope,
                           sendChannel: SendChannel<SelectProviderInfoModel>): SendChannel<Action> {

                val internalState = GetSelectProviderInfoUseCase.Actor.InternalState(
                        currentUser = null,
                        allProviders = null,
                        linkedProviderIds = null,
                        currentQuery = "",
                        selectProviderContext = selectProviderContext,
                        referringClientApp = null,
                        timeoutReached = false
                )

                val sendChannelLocal = coroutineScope.genericReduxActor(
                        initialState = internalState,
                        reducer = { state: InternalState, action: Action -> reduceState(state, action) },
                        transformer = { state: InternalState -> toViewState(state) },
                        sendChannel = sendChannel,
                        onClose = {
                            Timber.i("Completed")
                        })
                return sendChannelLocal
            }

            /**
             * Returns a new copy of the state for every action and never changes the one passed
             * in.
             */
            private fun reduceState(state: InternalState, action: Action): InternalState {
                return when(action) {
                    is Action.NoOp -> state
                    is Action.UserChanged -> {
                        // A new user invalidates the linked provider ids until they are loaded again.
                        state.copy(currentUser = action.user, linkedProviderIds = null)
                    }
                    is Action.LinkedIdsLoaded -> {
                        state.copy(linkedProviderIds = action.providerIds)
                    }
                    is Action.ProvidersLoaded -> {
                        state.copy(allProviders = action.providers)
                    }
                    is Action.ClientAppReceived -> {
                        state.copy(referringClientApp = action.clientApp)
                    }
                    is Action.QueryChanged -> {
                        state.copy(currentQuery = action.query)
                    }
                    is Action.TimeoutReached -> {
                        state.copy(timeoutReached = true)
                    }
                }
            }

            /**
             * Emits no model until both a user and that user's linked ids are present. Providers
             * may still be null at this point, which yields an empty item list and a selection
             * flag of true.
             */
            fun toViewState(state: InternalState): SelectProviderInfoModel? {
                val user = state.currentUser
                val linkedIds = state.linkedProviderIds

                if (user == null || linkedIds == null) {
                    return null
                }

                val shouldSelectProvider = needsSelection(
                        state.allProviders,
                        linkedIds,
                        state.selectProviderContext,
                        state.referringClientApp)
                val providers = state.allProviders ?: emptyList()

                val items = buildProviderItems(
                        selectProviderContext = state.selectProviderContext,
                        allProviders = providers,
                        currentlyLinkedProviderIds = linkedIds,
                        application = state.referringClientApp)

                // Separate the list by providers whose name begins with the query and those that
                // only contain it, then concatenate them.
                val startsWithSortedPreferredQuery = items.filter {
                    // With an empty query, every name starts with it, so all items land in this
                    // list and the next one is empty. With the query "ma", "Mayo" lands here and
                    // "Summa" in the next list.
                    it.provider.name.startsWith(state.currentQuery, ignoreCase = true)
                }

                // Names that contain the query only after their start. Names that do not contain
                // it at all are dropped.
                val containsSortedRemainingQuery = items.filter {
                    !it.provider.name.startsWith(state.currentQuery, ignoreCase = true) &&
                            it.provider.name.contains(state.currentQuery, ignoreCase = true)
                }

                val startsWith = startsWithSortedPreferredQuery + containsSortedRemainingQuery
                // This sort orders the whole combined list, so the final order is by preference
                // first and then by name, not by kind of match. false sorts before true, so items
                // with any non-null preference come first. Names compare case-sensitively: with
                // Zed preferred, Beta and apple plain, the order is Zed, Beta, apple.
                val sorted = startsWith.sortedWith(compareBy(
                    { it.preference == null }, // This will keep preferred ones on the top of the list
                    { it.provider.name }
                ))

                // Carries the raw query alongside the filtered list, so the UI can show what the
                // list was filtered by.
                return SelectProviderInfoModel(
                        user,
                        shouldSelectProvider,
                        state.currentQuery,
                        sorted,
                        state.timeoutReached)
            }

            // A selection is needed while the providers or the linked ids are still loading.
            // When onboarding for an app, it is also needed as long as the app is not loaded.
            fun needsSelection(providers: List<DataProvider>?,
                               linkedIds: Set<Identifier<DataProvider>>?,
                               selectProviderContext: ProviderAuthState,
                               clientApp: ClientApplication?): Boolean {
                // loading is true when providers are null or empty, or when linked ids are null.
                // For AppSelected, the result is true while the client app is missing even if
                // everything else has loaded. Once the app is present, the result equals loading,
                // so it is false when all data is there.
                return (providers == null || providers.isEmpty() || linkedIds == null).let { loading ->
                    when (selectProviderContext) {
                        is ProviderAuthState.NoOnboardingState -> loading
                        is ProviderAuthState.OnboardingTypeState -> {
                            when (selectProviderContext.onboardingType) {
                                is OnboardingAction.Start -> loading
                                is OnboardingAction.ProviderSelected -> loading
                                is OnboardingAction.AppSelected -> {
                                    if (clientApp == null) {
                                        true
                                    } else {
                                        if (loading) {
                                            loading
                                        } else {
                                            false
                                        }
                                    }
                                }
                                else -> loading
                            }
                        }
                        else -> loading
                    }
                }
            }

            fun buildProviderItems(selectProviderContext: ProviderAuthState,
                                   allProviders: List<DataProvider>,
                                   currentlyLinkedProviderIds: Set<Identifier<DataProvider>>,
                                   application: ClientApplication?
            ): List<ProviderWithPreference> {
                // A null app or a null preferred list both give an empty set, so no provider is
                // marked in the AppSelected branch.
                val appProviderIds = application?.preferredProviderIds?.toSet() ?: emptySet()
                // Linked providers are removed before preferences are assigned, so a linked
                // provider never appears, even if it is preferred.
                return allProviders.filter {
                    // Remove providers we are already linked with
                    !currentlyLinkedProviderIds.contains(it.identifier)
                }.map { provider ->
                    when (selectProviderContext) {
                        is ProviderAuthState.NoOnboardingState -> ProviderWithPreference(provider, null)
                        is ProviderAuthState.OnboardingTypeState -> {
                            when (val onboardingAction = selectProviderContext.onboardingType) {
                                is OnboardingAction.Start -> ProviderWithPreference(provider, null)
                                is OnboardingAction.ProviderSelected -> {
                                    // Only the provider whose id matches the selected one is
                                    // marked Preferred. Every other provider gets null.
                                    ProviderWithPreference(
                                            provider,
                                            if (onboardingAction.providerId == provider.identifier) { ProviderPreference.Preferred} else { null }

                                    )
                                }
                                is OnboardingAction.AppSelected -> {
                                    // The app's preferred providers get Unspecified. That value is
                                    // still non-null, so these providers sort ahead of the others.
                                    ProviderWithPreference(
                                            provider,
                                            if (appProviderIds.contains(provider.identifier)) { ProviderPreference.Unspecified} else { null }

                                    )
                                }
                                else -> ProviderWithPreference(provider, null)
                            }
                        }
                        else -> ProviderWithPreference(provider, null)
                    }
                }
            }
        }
    }
}
