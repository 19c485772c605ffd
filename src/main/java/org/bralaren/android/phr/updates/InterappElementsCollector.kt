/*
 * For each list of data query logs, looks up the interface elements of every distinct requesting
 * app and sends them together as one ClientElementsUpdate.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses

internal class InterappElementsCollector(private val owner: InterappElementsSuspendLambda) : FlowCollector<List<DataQueryRequestLogWithResponses>> {
    override suspend fun emit(value: List<DataQueryRequestLogWithResponses>) {
        // distinct keeps first-seen order, so an app with three logged requests is looked up once.
        val uniqueIds = value.map { it.request.appId }.distinct()
        val elements = mutableListOf<ClientApplicationInterfaceElements>()
        for (uniqueId in uniqueIds) {
            // Lookups run one after another, and apps that return null are left out.
            owner.useCase.interappRepository.getInterfaceElements(uniqueId)
                ?.let { elements.add(it) }
        }
        // An empty log list still sends an update with an empty list.
        owner.updates.send(ClientElementsUpdate(elements))
    }
}
