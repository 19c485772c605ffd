/*
 * Shows the failed-fetch screen and offers two exits: continuing, which hands off to
 * ViewModelFactories.continueAfterFetch, or going back to the clinics destination to add more. The
 * view model is shared with the activity, and its ready state is sampled once when the view is
 * created. Back presses are caught by a key listener installed on each resume and routed to the
 * same continue step.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.ViewModelFactories

class FetchProviderVcFailureFragment : Fragment() {

    private lateinit var continueBtn: Button
    private lateinit var addMoreLink: MaterialButton
    private lateinit var continueMaterialButton: MaterialButton
    private var vcReady: Boolean = false

    private val viewModel: PhrViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fetch_provider_vc_failure, container, false)
        // Later changes to the view model's ready state are not seen by either handler.
        vcReady = viewModel.isVcReady()

        continueMaterialButton = view.findViewById(R.id.continueMaterialButton)

        // This is the same view as continueMaterialButton, so both fields hold one button.
        continueBtn = view.findViewById(R.id.continueMaterialButton)
        continueBtn.setOnClickListener {
            onContinueClicked(it)
        }

        addMoreLink = view.findViewById(R.id.fetchFailureAddMoreLink)
        addMoreLink.setOnClickListener {
            onAddMoreClicked(it)
        }

        return view
    }

    private fun onContinueClicked(view: View) {
        // prevent double click
        view.isEnabled = false
        ViewModelFactories.continueAfterFetch(this, vcReady, viewModel)
    }

    private fun onAddMoreClicked(view: View) {
        // Pops down to clinics but keeps it on the stack (inclusive is false).
        findNavController().popBackStack(R.id.clinics, false)
    }

    override fun onResume() {
        super.onResume()

        // Without focus the root view gets no key events, and the back handler never runs.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { view, i, keyEvent ->
            this.onBackKey(view, i, keyEvent)
        }
    }

    private fun onBackKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key-down returns false, so only the release of back acts, once per press.
        if (event.action != KeyEvent.ACTION_UP) return false
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }

        ViewModelFactories.continueAfterFetch(this, vcReady, viewModel)

        // Returning true consumes back, so default navigation does not also run.
        return true
    }

}
