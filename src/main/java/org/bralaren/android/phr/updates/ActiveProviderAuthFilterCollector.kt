/*
 * Passes each list of provider auth logs downstream, keeping only the entries whose isSuccess()
 * returns true.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

internal class ActiveProviderAuthFilterCollector(private val downstream: FlowCollector<List<ProviderAuthLog>>, parent: ActiveProviderAuthFlow) : FlowCollector<List<ProviderAuthLog>> {
    override suspend fun emit(value: List<ProviderAuthLog>) {
        // Kept logs stay in their order; an empty or all-failed list still emits an empty list
        // downstream.
        downstream.emit(value.mapNotNull { if (it.isSuccess()) it else null })
    }
}
