/*
 * Forwards every connections list observed for the user to the store as an UpdateConnections
 * action, running until the flow ends or the caller is cancelled.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.user.User

internal suspend fun connectionsFlowCollector(id: Identifier<User>, interappRepository: InterappRepository, outbox: SendChannel<GetAccountSummaryInfoUseCase.Store.Action>) {
    // send suspends while the channel cannot take the action and throws once it is closed, which
    // ends collection.
    interappRepository.observeConnections(id).collect { connections ->
        outbox.send(GetAccountSummaryInfoUseCase.Store.Action.UpdateConnections(connections))
    }
}
