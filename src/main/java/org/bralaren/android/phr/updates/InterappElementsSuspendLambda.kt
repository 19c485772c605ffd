/*
 * Observes one user's data query logs and hands each new list to InterappElementsCollector, which
 * sends client element updates to the shared channel.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

internal class InterappElementsSuspendLambda(val identifier: Identifier<User>, val useCase: GetUpdatesUseCase, val updates: SendChannel<Any>) {
    suspend fun run() {
        // A list whose request ids match the previous list's, by RequestLogIdsComparator, is
        // dropped and triggers no lookups; flowOn runs the observation and this filter on the IO
        // dispatcher.
        useCase.logRepository.observeDataQueryRequestLogsWithResponses(identifier)
            .distinctUntilChanged { a, b -> RequestLogIdsComparator.INSTANCE.areSameRequestIds(a, b) }
            .flowOn(Dispatchers.IO)
            .collect(InterappElementsCollector(this))
    }
}
