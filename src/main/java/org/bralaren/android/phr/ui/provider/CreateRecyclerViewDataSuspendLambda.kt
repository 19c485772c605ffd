package org.bralaren.android.phr.ui.provider

import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.providerdetail.ProviderDetailInfo
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel

private class CreateRecyclerViewDataSuspendLambda(
    private val info: ProviderDetailInfo,
    private val viewModel: ProviderAuthViewModel) : suspend (CoroutineScope) -> List<ProviderDetailFragment.RowData> {
    override suspend fun invoke(scope: CoroutineScope): List<ProviderDetailFragment.RowData> {
        val adapterList = ArrayList<ProviderDetailFragment.RowData>()
        // A patient resource already on the info wins; otherwise it is loaded by user and provider
        // id, and may still be null.
        val patientData = info.patientResource ?: viewModel.getPatientResourceValues(info.user.identifier, info.provider.identifier)
        // The name and birth rows are added even when patientData is null, carrying null values.
        adapterList.addAll(listOf(
                ProviderDetailFragment.RowData.ProviderRow(info.provider),
                ProviderDetailFragment.RowData.NameRow(patientData?.name),
                ProviderDetailFragment.RowData.DateOfBirthRow(patientData?.dob)))
        val lastSyncTime = info.lastDataSyncEventIdentifier?.fetchedTime
        // With no last sync event, neither the sync date row nor the syncing row appears.
        lastSyncTime?.let { ProviderDetailFragment.RowData.SyncDateRow(fetchedTime = it, isRefreshing = info.isRefreshing) }
                ?.also { adapterList.add(it) }
        adapterList.add(ProviderDetailFragment.RowData.StatusRow(info.lastAuthLog.status))
        lastSyncTime?.also { adapterList.add(ProviderDetailFragment.RowData.SyncingRow()) }
        adapterList.add(ProviderDetailFragment.RowData.AuthStatusRow(info.lastAuthLog.status))
        adapterList.add(ProviderDetailFragment.RowData.AuthStatusDetailRow(info.lastAuthLog.status))
        // The DID connection row needs health cards enabled in the build and supported by the provider
        if (BuildConfig.HEALTH_CARDS_ENABLED && info.supportsHealthCards == true && info.userDid != null) {
            // The last argument is true when a DID is already connected.
            adapterList.add(ProviderDetailFragment.RowData.DidConnectionRow(info.user.identifier, info.userDid, info.provider, info.connectedDid != null))
        }
        return adapterList
    }
}
