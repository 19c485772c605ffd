/*
 * Handles each consent list in two steps: it sends the consents to the store, then looks up
 * interface elements for every distinct app id in parallel and sends the non-null results as a
 * second action.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.repository.InterappRepository

internal class ConsentListCollector(
    private val coroutineScope: CoroutineScope,
    private val interappRepository: InterappRepository,
    private val outbox: SendChannel<GetAccountSummaryInfoUseCase.Store.Action>
) : FlowCollector<List<AuthorizationConsent>> {
    override suspend fun emit(value: List<AuthorizationConsent>) {
        // Consents go out before any lookup, so the store gets them without waiting on app
        // fetches.
        outbox.send(GetAccountSummaryInfoUseCase.Store.Action.UpdateAuthorizationConsents(value))
        // Looks up each distinct app concurrently
        val appElements = value.map { it.appId }.distinct().map {
            coroutineScope.async {
                fetchConsentInteraction(it, interappRepository)
            }
        }.awaitAll().filterNotNull()
        outbox.send(GetAccountSummaryInfoUseCase.Store.Action.UpdateAppInterfaceElements(appElements))
    }
}
