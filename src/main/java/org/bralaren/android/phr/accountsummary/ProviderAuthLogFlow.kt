/*
 * Wraps a flow of provider auth log lists so each collection feeds the upstream through a
 * LatestProviderAuthCollector built around the downstream collector.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

class ProviderAuthLogFlow(private val upstream: Flow<List<ProviderAuthLog>>): Flow<List<ProviderAuthLog>> {

    override suspend fun collect(collector: FlowCollector<List<ProviderAuthLog>>) {
        // A new wrapper is created per collect call.
        upstream.collect(LatestProviderAuthCollector(collector))
    }


}
