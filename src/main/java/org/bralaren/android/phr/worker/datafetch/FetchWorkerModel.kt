package org.bralaren.android.phr.worker.datafetch

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus

class FetchWorkerModel() {
    companion object {
        private val TAG = { FetchWorkerModel::class.java.simpleName }
    }

    private suspend fun onAuthStateUpdated(
        pendingAuthState: net.openid.appauth.d,
        authState: Ref.ObjectRef<SMARTDataProviderAuthState>
    ) {
        // Replace the shared ref's value before saving, so anyone holding the same ref sees the
        // new auth state.
        authState.element = authState.element.copy(authState = pendingAuthState)
        updateSMARTAuthorizationState(authState.element)
    }

    /**
     * Fetches run concurrently in the given scope. Results keep the order of fetchStatuses, and
     * awaitAll throws if any fetch fails.
     */
    private suspend fun updatedStatuses(
        scope: CoroutineScope,
        fetchStatuses: List<DataSyncFetchStatus>,
        statusRef: Ref.ObjectRef<DataSyncStatus>,
        dataProvider: DataProvider,
        authService: net.openid.appauth.h,
        authStateHolder: AuthStateHolder
    ) = fetchStatuses.map { fetchStatus ->
        scope.async {
            // Read when each coroutine runs, not when it is launched, so later updates to the ref
            // are picked up.
            val status = statusRef.element
            performFetch(
                status,
                fetchStatus,
                dataProvider,
                authService,
                authStateHolder,
                status.startTime
            )
        }
    }.awaitAll()
}
