package org.bralaren.android.phr.updates

import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

internal class ProviderAuthGroupsCollector(private val owner: ProviderAuthGroupsSuspendLambda) : FlowCollector<List<ProviderAuthLog>> {
    override suspend fun emit(value: List<ProviderAuthLog>) {
        /* step 1. bundle auth logs by provider */
        val authLogMap = mutableMapOf<Identifier<DataProvider>, MutableList<ProviderAuthLog>>()
        // An empty list still sends all three updates, each with an empty list.
        for (providerAuthLog in value) {
            // mutableMapOf keeps insertion order, so bundles follow each provider's first
            // appearance.
            authLogMap.getOrPut(providerAuthLog.providerId) { mutableListOf() }.add(providerAuthLog)
        }
        val bundledAuthLogs = authLogMap.values
        // The raw list goes out before the derived updates.
        owner.updates.send(ProviderAuthLogsUpdate(value))

        /* step 2. get latest for each bundle */
        val latestAuthLogs = bundledAuthLogs.mapNotNull { it.maxByOrNull { a -> a.createDate } }
        /* step 2a. get active auth logs */
        val activeAuthLogs = latestAuthLogs.filter {
            // The when must cover every status, so a new status will not compile until it is
            // classified here.
            when (it.authStatus) {
                DataProviderAuthStatus.active, DataProviderAuthStatus.needsAuth, DataProviderAuthStatus.needsVerification, DataProviderAuthStatus.intentionallyDisconnected -> true
                DataProviderAuthStatus.deleted -> false
            }
        }
        owner.updates.send(ActiveProviderAuthLogsUpdate(activeAuthLogs))
        /* step 2b. keep the bundles that contain a successful log with authStatus == active */
        /* step 2c. from the active latest logs of those providers, collect the ones that need auth */
        val needOrActiveProviders = bundledAuthLogs
            .mapNotNull { if (it.any { a -> a.isSuccess() && a.authStatus == DataProviderAuthStatus.active }) it else null }
            .mapNotNull { it.firstOrNull()?.providerId }
            .toSet()

        // A latest log counts only if its bundle holds a successful active log. Logs [active ok,
        // later needsAuth] report needsAuth; a lone needsAuth does not.
        activeAuthLogs.filter {
            needOrActiveProviders.contains(it.providerId) && when (it.authStatus) {
                DataProviderAuthStatus.needsAuth -> true
                DataProviderAuthStatus.active, DataProviderAuthStatus.intentionallyDisconnected, DataProviderAuthStatus.deleted, DataProviderAuthStatus.needsVerification -> false
            }
        }.let { owner.updates.send(NeedsAuthProviderAuthLogsUpdate(it)) }
    }
}
