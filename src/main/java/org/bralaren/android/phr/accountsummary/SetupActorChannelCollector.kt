package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.l3.c0

internal class SetupActorChannelCollector(val outer : GetAccountSummaryInfoUseCase, val channel: c0<*>) {
    suspend fun setupActorChannel(scope : CoroutineScope) {
        // Suspends while the users flow emits; each emission goes to UserSyncCollector.
        outer.userRepository.users().collect(UserSyncCollector(this, scope))
    }
}
