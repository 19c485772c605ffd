/*
 * Shows the successful-fetch screen with a button that runs ViewModelFactories.continueAfterFetch
 * and a link back to the clinics destination. The activity-shared view model is asked once, at
 * view creation, whether the result is ready, and that value goes to every continue call. A key
 * listener set on each resume turns back into a pop to the start destination, followed by the same
 * continue step.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.ViewModelFactories

class FetchProviderVcSuccessFragment : Fragment() {

    private lateinit var backToSummaryBtn: MaterialButton
    private lateinit var addMoreLink: MaterialButton
    private var vcReady: Boolean = false

    private val viewModel: PhrViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fetch_provider_vc_success, container, false)
        vcReady = viewModel.isVcReady()

        // The back-to-summary button carries the continueMaterialButton id in this layout.
        backToSummaryBtn = view.findViewById(R.id.continueMaterialButton)
        backToSummaryBtn.setOnClickListener{ onBackToSummaryClicked(it) }

        addMoreLink = view.findViewById(R.id.addMoreLink)
        addMoreLink.setOnClickListener { onAddMoreClicked(it) }

        return view
    }

    private fun onBackToSummaryClicked(view: View) {
        // prevent double click
        view.isEnabled = false
        // The button was disabled above, so a second tap cannot repeat this step.
        ViewModelFactories.continueAfterFetch(this, vcReady, viewModel)
    }

    private fun onAddMoreClicked(view: View) {
        findNavController().popBackStack(R.id.clinics, false)
    }

    override fun onResume() {
        super.onResume()

        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { view, i, keyEvent ->
            this.onBackKey(view, i, keyEvent)
        }
    }

    private fun onBackKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key-down returns false, so only the release of back acts, once per press.
        if (event.action != KeyEvent.ACTION_UP) return false
        if (keyCode != KeyEvent.KEYCODE_BACK) return false

        // Unlike the failure screen, back first clears the stack down to the graph's start
        // destination, keeping that destination.
        findNavController().popBackStack(
                findNavController().graph.startDestinationId, false)

        ViewModelFactories.continueAfterFetch(this, vcReady, viewModel)

        return true
    }

}
