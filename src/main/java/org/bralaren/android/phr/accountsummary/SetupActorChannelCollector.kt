/*
 * Feeds each current-user emission from the outer use case's user repository into a
 * UserSyncCollector that is given this object and the caller's scope.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

internal class SetupActorChannelCollector(val outer : GetAccountSummaryInfoUseCase, val channel: SendChannel<GetAccountSummaryInfoUseCase.Store.Action>) {
    suspend fun setupActorChannel(scope : CoroutineScope) {
        outer.userRepository.observeCurrentUser().collect(UserSyncCollector(this, scope))
    }
}
