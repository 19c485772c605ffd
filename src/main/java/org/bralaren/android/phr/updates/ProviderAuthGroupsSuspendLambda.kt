/*
 * Feeds one user's provider auth logs, reduced to successful entries, into
 * ProviderAuthGroupsCollector, which sends the grouped updates to the shared channel.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.distinctUntilChanged
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

internal class ProviderAuthGroupsSuspendLambda(val identifier: Identifier<User>, val useCase: GetUpdatesUseCase, val updates: SendChannel<Any>) {
    suspend fun run() {
        // distinctUntilChanged runs after the filter, so a filtered list equal to the previous one
        // is skipped.
        ActiveProviderAuthFlow(useCase.logRepository.observeProviderAuthLogs(identifier)).distinctUntilChanged().collect(ProviderAuthGroupsCollector(this))
    }
}
