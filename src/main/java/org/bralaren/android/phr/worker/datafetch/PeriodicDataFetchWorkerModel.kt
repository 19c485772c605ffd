/*
 * Gives a periodic data-fetch worker the suspend operations it needs. It can list provider and
 * user pairs and keep only those allowed a passive refresh. It can also load SMART authorization
 * state, prune the data-sync status cache and put a pair back into needing authorization. Several
 * of the injected use cases take an explicit continuation, so those calls are wrapped with
 * suspendCoroutineUninterceptedOrReturn. The model keeps no mutable state of its own, and its
 * methods can be called in any order.
 */
package org.bralaren.android.phr.worker.datafetch

import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.dataprovider.DataProviderRefreshContext
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.datasync.ClearDataSyncStatuses
import org.bralaren.android.phr.selectprovider.CheckWhenProviderCanBeSynced
import org.bralaren.android.phr.selectprovider.GetAuthenticatedProvidersAndUsersUseCase
import org.bralaren.android.phr.selectprovider.ProviderAuthLogger
import org.bralaren.android.phr.selectprovider.ProviderAuthRevoker
import org.bralaren.android.phr.selectprovider.SmartAuthStateLoader
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class PeriodicDataFetchWorkerModel(
    private val getAuthenticatedProvidersAndUsersUseCase: GetAuthenticatedProvidersAndUsersUseCase,
    private val checkWhenProviderCanBeSyncedUseCase: CheckWhenProviderCanBeSynced,
    private val getSMARTAuthorizationStateUseCase: SmartAuthStateLoader,
    private val createProviderAuthLogUseCase: ProviderAuthLogger,
    private val clearSMARTAuthorizationStateUseCase: ProviderAuthRevoker,
    private val pruneDataSyncCacheEntriesUseCase: ClearDataSyncStatuses
): WorkerModel() {

    /**
     * Collects only the first emission of the auth-log flow and suspends until it arrives. Each
     * log becomes one (provider, user) pair, and duplicates are kept.
     */
    suspend fun getAllActiveProvidersAndUsers(): List<Pair<Identifier<DataProvider>, Identifier<User>>> {
        return getAuthenticatedProvidersAndUsersUseCase.observeAuthLogs()
            .first()
            .map { it.providerId to it.userId }
    }

    /**
     * A NotFound or Aborted failure drops just that pair and the loop goes on. Any other exception
     * stops the loop and propagates to the caller. For example, if three pairs are checked and the
     * second is NotFound, the result holds at most the first and third.
     */
    suspend fun getAuthenticatedProvidersAndUsersNeedingSync(): List<Pair<Identifier<DataProvider>, Identifier<User>>> {
        val providersWithUsers = mutableListOf<Pair<Identifier<DataProvider>, Identifier<User>>>()
        val allProviders = getAuthenticatedProvidersAndUsersUseCase
            .getAuthenticatedProvidersAndUsers()
        allProviders.forEach { pair ->
            try {
                if(checkWhenProviderCanBeSyncedUseCase.canBeRefreshed(
                        pair.first, pair.second, DataProviderRefreshContext.PASSIVE
                )) {
                    providersWithUsers.add(pair)
                }
            } catch(exception: DataProviderException.NotFound) {
                // Providers that can't be found are not synced
            } catch(e: FetchException.AbortedException) {
                // Providers whose check was aborted are not synced
            }
        }
        return providersWithUsers
    }

    /**
     * The block's return value is either the state itself or the coroutine-suspended marker, in
     * which case the loader resumes the continuation later.
     */
    suspend fun getSMARTAuthorizationState(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): SMARTDataProviderAuthState? = suspendCoroutineUninterceptedOrReturn {
        getSMARTAuthorizationStateUseCase.fetchSmartAuthState(providerId, userId, it)
    }

    suspend fun pruneDataSyncCache() {
        suspendCoroutineUninterceptedOrReturn<Unit> { pruneDataSyncCacheEntriesUseCase.invoke(it) }
    }

    /**
     * The needsAuth log is written first and the stored SMART state is revoked second. If logging
     * throws, the revoke never runs.
     */
    suspend fun transitionProviderToNeedsAuth(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ) {
        suspendCoroutineUninterceptedOrReturn<Unit> {
            createProviderAuthLogUseCase.logAuthSuccess(userId, providerId, DataProviderAuthStatus.needsAuth, it)
        }
        suspendCoroutineUninterceptedOrReturn<Unit> { clearSMARTAuthorizationStateUseCase.revokeAuth(providerId, userId, it) }
    }
}
