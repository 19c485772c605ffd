/*
 * Handles a press on the DID row of the provider detail screen. A connected DID gets a forced
 * refetch. Otherwise a SIOP request is built first, then a dialog asks whether to share the ID,
 * and the DID is connected only if the user picks the share button. Failures in fetching, request
 * creation and connecting are logged with Timber, not shown.
 */
package org.bralaren.android.phr.ui.provider

import androidx.lifecycle.viewModelScope
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.widget.DialogView.DialogViewBuilder

internal class RowPressSuspendLambda(val fragment: ProviderDetailFragment, val rowData: ProviderDetailFragment.RowIdentifier) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only DIDButton rows may be passed, because any other row type makes this cast throw
        // before any try block.
        val data = rowData as ProviderDetailFragment.RowIdentifier.DIDButton
        // Already connected: refresh; otherwise ask the user before sharing the ID
        if (data.isConnected) {
            try {
                fragment.viewModel.forceFetchForProvider(data.userIdentifier, data.provider)
            } catch (e: Throwable) {
                Timber.e(e, "Could not fetch DIDs")
            }
        } else {
            try {
                // Created before the dialog so the share action can reuse it. If creation fails,
                // no dialog is shown.
                val siopRequest = fragment.viewModel.createSiopRequest(data.userIdentifier, data.provider)
                // A detached fragment has a null context, and then no dialog appears.
                fragment.context?.let {
                    DialogViewBuilder(it).apply {
                        setTitleText(fragment.requireContext().getString(R.string.share_id_format, data.provider.name))
                        setMessageResId(R.string.share_id_detail)
                        setNegativeButton(R.string.share_card) {
                            // Runs in viewModelScope, separate from this suspend call, so the
                            // connection continues after the dialog closes.
                            fragment.viewModel.viewModelScope.launch {
                                try {
                                    fragment.viewModel.connectDID(data.userIdentifier, data.provider, data.did, siopRequest)
                                } catch (e: Throwable) {
                                    Timber.e(e, "Could not complete DID connection")
                                }
                            }
                        }
                        // The refusal sits on the positive button with no handler, while sharing
                        // sits on the negative button.
                        setPositiveButton(R.string.do_not_share, null)
                    }.show()
                }
            } catch (e: Throwable) {
                Timber.e(e, "Could not begin DID connection")
            }
        }
    }
}
