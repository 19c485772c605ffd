/*
 * Observes all authorization consents for the user and gives each emitted list to a
 * ConsentListCollector, which posts the consents and the looked-up app elements to the outbox.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.user.User

internal suspend fun consentFlowCollector(coroutineScope: CoroutineScope, id: Identifier<User>, interappRepository: InterappRepository, outbox: SendChannel<GetAccountSummaryInfoUseCase.Store.Action>) {
    // The passed scope is where the per-app lookups are started.
    interappRepository.observeAllAuthorizationConsents(id).collect(ConsentListCollector(coroutineScope, interappRepository, outbox))
}
