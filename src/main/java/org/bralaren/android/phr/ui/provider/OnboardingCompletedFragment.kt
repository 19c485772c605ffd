/*
 * Shows a fixed completion screen. onCreateView inflates the layout, binds the header, body,
 * progress bar and both buttons, then configureViews sets the texts and wires the forward button.
 * Tapping that button starts completeOnboarding on the coroutine scope of the activity-scoped
 * PhrViewModel, so the call belongs to the view model rather than to this fragment's view.
 */
package org.bralaren.android.phr.ui.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.ViewModelFactories

class OnboardingCompletedFragment: Fragment() {
    // Shared with the hosting activity
    private val viewModel: MainActivityViewModel by activityViewModels { ViewModelFactories.create(this) }
    /**
     * These lateinit views are assigned only in onCreateView, and reading any of them before that
     * throws.
     */
    private lateinit var headerTextView: TextView
    private lateinit var bodyTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var negativeButton: Button
    private lateinit var positiveButton: Button
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_onboarding_completed,
            container,
            false
        )
        headerTextView = view.findViewById(R.id.onboarding_header_text)
        bodyTextView = view.findViewById(R.id.onboarding_body_text)
        progressBar = view.findViewById(R.id.onboarding_progress_bar)
        negativeButton = view.findViewById(R.id.onboarding_back_button)
        positiveButton = view.findViewById(R.id.onboarding_forward_button)
        // This must run after the findViewById calls, because configureViews reads the lateinit
        // fields.
        configureViews()
        return view
    }

    private fun configureViews() {
        // Only the forward button is offered; GONE also removes the back button's layout space.
        negativeButton.visibility = View.GONE
        positiveButton.setOnClickListener(this@OnboardingCompletedFragment::onPositiveClick)
        headerTextView.setText(R.string.onboarding_completed_header)
        positiveButton.setText(R.string.continue_label)
        bodyTextView.setText(R.string.onboarding_completed_body)
    }

    private fun onPositiveClick(button: View) {
        // The work runs in viewModelScope, so it outlives this fragment's view, and each tap
        // launches another separate call.
        viewModel.viewModelScope.launch { viewModel.transitionFromOnboarding() }
    }
}
