/*
 * Reacts to each non-null user by restarting a set of observers that feed Store actions into the
 * setup's channel. Every emission cancels the job of the previous user, creates a fresh child job,
 * sends UpdateUser, then launches one coroutine per repository stream under that job. Each
 * coroutine forwards every value it observes for the user as a matching Store action.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.accountsummary.GetAccountSummaryInfoUseCase.Store
import org.bralaren.android.phr.data.user.User

internal class UserSyncCollector(private val setup: SetupActorChannelCollector, private val scope: CoroutineScope): FlowCollector<User?> {

    private var userJob: Job? = null

    override suspend fun emit(value: User?) {
        // Null users are ignored, so the previous user's observers keep running.
        if(value == null) return
        // Stops every observer launched for the previous user before new ones start.
        userJob?.cancel()
        // Child of the outer scope's Job, so cancelling the outer scope also cancels these
        // observers.
        val job = Job(this.scope.coroutineContext[Job])
        userJob = job
        val scope = CoroutineScope(this.scope.coroutineContext + job)
        val store = setup.channel
        val useCase = setup.outer

        // Sent before any observer is launched, so the store sees the user first.
        store.send(Store.Action.UpdateUser(value))
        scope.launch { fetchProfileImageCoroutine(value.identifier, useCase.userRepository, store) }
        scope.launch { connectionsFlowCollector(value.identifier, useCase.interappRepository, store) }
        // Receives the launched coroutine's own scope.
        scope.launch { consentFlowCollector(this, value.identifier, useCase.interappRepository, store) }
        scope.launch {
            val authLogsFlow = useCase.logRepository.observeProviderAuthLogs(value.identifier)
            ProviderAuthLogFlow(authLogsFlow).collect {
                store.send(Store.Action.UpdateLastProviderAuthLogs(it))
                // Resolve the data provider of every log concurrently, skipping the ones that are not found
                val linked = it.map { async { useCase.dataProviderRepository.getDataProvider(it.providerId) } }.awaitAll()
                // Order follows the log list; three logs with one lookup returning null yield two
                // providers.
                store.send(Store.Action.UpdateLinkedProviders(linked.filterNotNull()))
            }
        }
        scope.launch {
            useCase.logRepository.observeDataSyncEvents(value.identifier).collect{
                store.send(Store.Action.UpdateLastDataSyncEventIdentifiers(it))
            }
        }
        scope.launch {
            useCase.logRepository.observeDataSyncEventIdentifiers(value.identifier).collect{
                // toSet drops duplicate identifiers.
                store.send(Store.Action.UpdateInProgressDataSyncEventIdentifiers(it.toSet()))
            }
        }
        scope.launch {
            // Not keyed by user, yet restarted with each user change.
            useCase.screenLockRepository.observeLockStateEvents().collect{
                store.send(Store.Action.UpdateBiometricAuthEnabled(it))
            }
        }
        // When false, no UpdateDID action is ever sent.
        if (BuildConfig.HEALTH_CARDS_ENABLED) {
            scope.launch {
                useCase.didRepository.observeDID(value.identifier).collect {
                    store.send(Store.Action.UpdateDID(it))
                }
            }
        }
    }

}
