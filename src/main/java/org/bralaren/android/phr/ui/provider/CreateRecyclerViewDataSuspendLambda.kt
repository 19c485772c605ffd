/*
 * Builds the ordered row list for the provider detail screen from a ProviderDetailInfo. Patient
 * values are fetched from the view model only when the info lacks them. The order is: header,
 * name, date of birth, optional transfer time, source status, optional records, the two buttons,
 * then the optional DID button.
 */
package org.bralaren.android.phr.ui.provider

import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.providerdetail.ProviderDetailInfo
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel

internal class CreateRecyclerViewDataSuspendLambda(
    private val info: ProviderDetailInfo,
    private val viewModel: ProviderAuthViewModel) : suspend (CoroutineScope) -> List<ProviderDetailFragment.RowIdentifier> {
    override suspend fun invoke(scope: CoroutineScope): List<ProviderDetailFragment.RowIdentifier> {
        val adapterList = ArrayList<ProviderDetailFragment.RowIdentifier>()
        // Prefers the cached patientResource. If both it and the lookup are null, the name and DOB
        // rows carry null.
        val patientData = info.patientResource ?: viewModel.getPatientResourceValues(info.user.identifier, info.provider.identifier)
        adapterList.addAll(listOf(
                ProviderDetailFragment.RowIdentifier.ProviderHeader(info.provider),
                ProviderDetailFragment.RowIdentifier.PatientName(patientData?.name),
                ProviderDetailFragment.RowIdentifier.PatientDob(patientData?.dob)))
        // The transfer-time and records rows both appear only when a last sync event with a
        // fetched time exists.
        val lastSyncTime = info.lastDataSyncEventIdentifier?.fetchedTime
        lastSyncTime?.let { ProviderDetailFragment.RowIdentifier.TransferTimeRow(date = it, isRefreshing = info.isRefreshing) }
                ?.also { adapterList.add(it) }
        adapterList.add(ProviderDetailFragment.RowIdentifier.SourceStatus(info.lastAuthLog.authStatus))
        lastSyncTime?.also { adapterList.add(ProviderDetailFragment.RowIdentifier.RecordsRow()) }
        adapterList.add(ProviderDetailFragment.RowIdentifier.PrimaryButton(info.lastAuthLog.authStatus))
        adapterList.add(ProviderDetailFragment.RowIdentifier.SecondaryButton(info.lastAuthLog.authStatus))
        // The DID connection row needs health cards enabled in the build and supported by the provider
        if (BuildConfig.HEALTH_CARDS_ENABLED && info.supportsHealthCards == true && info.userDid != null) {
            // The final flag records whether a DID is already connected, which decides how a press
            // is handled.
            adapterList.add(ProviderDetailFragment.RowIdentifier.DIDButton(info.user.identifier, info.userDid, info.provider, info.connectedDid != null))
        }
        return adapterList
    }
}
