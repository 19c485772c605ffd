/*
 * Wraps a source flow of provider auth logs so that each collection routes every list through
 * ActiveProviderAuthFilterCollector.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

internal class ActiveProviderAuthFlow(private val source: Flow<List<ProviderAuthLog>>) : Flow<List<ProviderAuthLog>> {
    override suspend fun collect(collector: FlowCollector<List<ProviderAuthLog>>) {
        // Each collect call starts its own collection of source.
        source.collect(ActiveProviderAuthFilterCollector(collector, this))
    }
}
