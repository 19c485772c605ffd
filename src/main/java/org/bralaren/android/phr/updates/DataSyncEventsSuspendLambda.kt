/*
 * Forwards every data sync event observed for one user into a shared update channel as a
 * DataSyncEventsUpdate.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

internal class DataSyncEventsSuspendLambda(val identifier: Identifier<User>, val useCase: GetUpdatesUseCase, val updates: SendChannel<Any>) {
    /**
     * Returns only when the observed flow completes or the coroutine is cancelled.
     */
    suspend fun run() {
        useCase.logRepository.observeDataSyncEvents(identifier)
            .collect {
                // send suspends while the channel cannot accept more, which holds back collection.
                updates.send(DataSyncEventsUpdate(it))
            }
    }
}
