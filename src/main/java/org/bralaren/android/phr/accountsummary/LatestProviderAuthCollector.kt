/*
 * Wraps a downstream collector and reduces each emitted log list before passing it on.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

// Passes on the latest successful auth log of each provider, leaving out deleted ones
internal class LatestProviderAuthCollector(
    private val upstreamCollector: FlowCollector<List<ProviderAuthLog>>
) : FlowCollector<List<ProviderAuthLog>> {
    override suspend fun emit(value: List<ProviderAuthLog>) {
        // Failed logs are removed before grouping, so a newer failure never hides an older
        // success.
        val success = value.filter { it.isSuccess() }
        val groups = success.groupBy {
            it.providerId
        }
        // If provider p has successful logs created at t1 and t3, only the t3 log is kept; when
        // dates tie, the first log in list order wins.
        val latest = groups.values.mapNotNull { group ->
            group.maxByOrNull { it.createDate }
        }
        val withoutDeleted = latest.filter {
            // This when has no else branch, so adding a status constant stops compilation until it
            // is handled here.
            when(it.authStatus) {
                DataProviderAuthStatus.active -> true
                DataProviderAuthStatus.needsAuth -> true
                DataProviderAuthStatus.deleted -> false
                DataProviderAuthStatus.intentionallyDisconnected -> true
                DataProviderAuthStatus.needsVerification -> true
            }
        }
        // The list is emitted even when empty, for example when every log failed.
        upstreamCollector.emit(withoutDeleted)
    }
}
