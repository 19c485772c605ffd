package org.bralaren.android.phr.ui.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.util.getVmFactory

/**
 * The view model factory that screens hand to viewModels and activityViewModels.
 */
object ViewModelFactories {

    /**
     * The application's view model factory, wired from the dependencies of the fragment's
     * application.
     */
    fun create(fragment: Fragment): ViewModelProvider.Factory = fragment.getVmFactory()

    /**
     * Leaves a VC fetch result screen: ends the flow with vcReady as its outcome, and the activity
     * takes the tab back to its first screen.
     */
    fun continueAfterFetch(fragment: Fragment, vcReady: Boolean, viewModel: PhrViewModel) {
        viewModel.setFlowComplete(vcReady)
        viewModel.finishFlow()
    }
}
