/*
 * Reacts to each new updates model by hiding the progress bar and handing the model to the
 * fragment to redraw its UI. Only the MAIN flavor goes further: it asks the view model for
 * provider auth launch info and, if some is found, may navigate to provider auth, then separately
 * starts the VC import check.
 */
package org.bralaren.android.phr.ui.updates

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import org.bralaren.android.phr.updates.UpdatesModel

class SelectionObserver(
    private val fragment: UpdatesFragment
) : Observer<UpdatesModel> {
    override fun onChanged(value: UpdatesModel) {
        fragment.progressBar.visibility = View.GONE
        fragment.updateUI(value)
        if (fragment.flavor == UpdatesFragmentFlavor.MAIN) {
            val launchInfo = fragment.updatesViewModel.getProviderAuthLaunchInfo(
                value
            )
            launchInfo?.let {
                fragment.updatesViewModel.viewModelScope.launch {
                    // The check runs inside a coroutine, so the fragment may have been removed by
                    // then; isAdded makes navigation skip a fragment that is no longer added.
                    if (fragment.updatesViewModel.shouldLaunchProviderAuth(launchInfo) && fragment.isAdded) {
                        fragment.findNavController().navigate(
                            UpdatesFragmentDirections.factory.providerAuth(
                                launchInfo.providerId.toString(),
                                launchInfo.userId.toString(),
                                false
                            )
                        )
                    }
                }
            }
            // Launched on every MAIN-flavor update, whether or not launch info was found.
            fragment.updatesViewModel.viewModelScope.launch {
                fragment.updatesViewModel.importVCIfNeeded(fragment.requireContext())
            }
        }
    }
}
