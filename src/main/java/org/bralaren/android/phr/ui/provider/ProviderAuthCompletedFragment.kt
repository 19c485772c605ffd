/*
 * Shows the screen reached after a data source is authorized, filling an informational layout with
 * text and buttons chosen by the onboarding flow type. onCreateView inflates the layout, binds the
 * views to the lateinit fields and then calls configureView. configureView asks the onboarding
 * view model for the flow type in a coroutine tied to the view's lifecycle. Button taps hand their
 * work to activity-scoped view models, which either leave onboarding or start authorization for a
 * chosen app. The view fields must be bound before configureView runs, because its coroutine and
 * listeners read them.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.OnboardingAction
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

// Fragment that displays upon successful authorization of a data source
class ProviderAuthCompletedFragment : Fragment() {

    private lateinit var headerTextView: TextView
    private lateinit var bodyTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    /**
     * Both view models are scoped to the hosting activity, so this fragment shares their instances
     * and state with other fragments of that activity.
     */
    private val authViewModel: MainActivityViewModel by viewModels(
        { requireActivity() },
        factoryProducer = { ViewModelFactories.create(this) }
    )
    private val onboardingViewModel: OnboardingViewModel by viewModels(
        { requireActivity() },
        factoryProducer = { ViewModelFactories.create(this) }
    )

    private fun configureView(view: View) {
        // The lookup is cancelled if the view is destroyed first. Flow types other than the three
        // checked below keep the layout's default text and get no click listeners.
        viewLifecycleOwner.lifecycleScope.launch {
            val onboardingFlow = onboardingViewModel.getOnboardingFlowType(requireContext())
            // Start and ProviderSelected have a single way forward, so only the positive button
            // stays visible.
            if (onboardingFlow is OnboardingAction.Start || onboardingFlow is OnboardingAction.ProviderSelected) {
                negativeButton.visibility = View.GONE

                positiveButton.setOnClickListener {
                    // The transition runs in the view model's scope rather than the view's, so it
                    // is not tied to this view's lifecycle.
                    authViewModel.viewModelScope.launch {
                        authViewModel.transitionFromOnboarding()
                    }
                }

                headerTextView.setText(R.string.provider_auth_completed_header)
                positiveButton.setText(R.string.provider_auth_completed_positive_cta)
                bodyTextView.setText(R.string.provider_auth_completed_explanation)
            } else if (onboardingFlow is OnboardingAction.AppSelected) {
                // Both buttons are shown because the user may either authorize the chosen app or
                // finish onboarding without it.
                positiveButton.visibility = View.VISIBLE
                negativeButton.visibility = View.VISIBLE

                // Positive action: start the authorization flow for the selected app
                positiveButton.setOnClickListener {
                    progressBar.visibility = View.VISIBLE
                    // Both buttons are disabled before the launch, so repeated taps cannot start a
                    // second authorization or mix it with leaving onboarding.
                    positiveButton.isEnabled = false
                    negativeButton.isEnabled = false
                    onboardingViewModel.viewModelScope.launch {
                        // onboardingFlow is a local val, so its smart cast to AppSelected carries
                        // into this listener and gives access to appId.
                        onboardingViewModel.kickOffSeamlessAuthorizationFlowWithFallback(
                            requireContext(),
                            onboardingFlow.appId
                        )
                    }
                }

                // Negative action: simply finish the onboarding flow
                negativeButton.setOnClickListener {
                    // Disabling both buttons keeps a second tap from launching the transition
                    // twice.
                    positiveButton.isEnabled = false
                    negativeButton.isEnabled = false
                    authViewModel.viewModelScope.launch {
                        authViewModel.transitionFromOnboarding()
                    }
                }

                headerTextView.setText(R.string.provider_auth_completed_header_cp_flow)
                bodyTextView.setText(R.string.provider_auth_completed_explanation_cp_flow)
                positiveButton.setText(R.string.provider_auth_completed_positive_cta_cp_flow)
                negativeButton.setText(R.string.provider_auth_completed_negative_cta_cp_flow)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching it to container, because the fragment manager
        // attaches the returned view itself.
        return inflater.inflate(R.layout.onboarding_informational_fragment, container, false)
            .apply {
                headerTextView = findViewById(R.id.header_textview)
                bodyTextView = findViewById(R.id.body_textview)
                progressBar = findViewById(R.id.progress_bar)
                negativeButton = findViewById(R.id.negative_button)
                positiveButton = findViewById(R.id.positive_button)

                configureView(this)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
