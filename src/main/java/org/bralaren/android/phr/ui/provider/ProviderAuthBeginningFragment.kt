/*
 * Shows an introductory screen before provider authorization, filling a shared informational
 * layout with header, body and button text chosen by the onboarding flow type. Once the view
 * exists, configureViews asks the activity-scoped OnboardingViewModel for that flow type, sets the
 * texts, and only then wires the two buttons. The positive button disables both buttons and
 * navigates forward with slide animations, to an invitation screen or a provider list depending on
 * a build flag. The negative button either leaves onboarding through MainActivityViewModel or, in
 * the app-selected flow, shows progress and starts a seamless authorization with fallback.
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import kotlinx.coroutines.launch
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.OnboardingAction
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class ProviderAuthBeginningFragment : Fragment() {

    private lateinit var headerTextView: TextView
    private lateinit var bodyTextView: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Both view models are scoped to the host activity, so their state is shared with the other
     * onboarding screens rather than owned by this fragment.
     */
    private val mainViewModel: MainActivityViewModel by activityViewModels(
        factoryProducer = {
            ViewModelFactories.create(this)
        }
    )

    private val onboardingViewModel: OnboardingViewModel by activityViewModels(
        factoryProducer = {
            ViewModelFactories.create(this)
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain header_textview, body_textview, positive_button, negative_button
        // and progress_bar, because onViewCreated looks up all five ids.
        return inflater.inflate(R.layout.onboarding_informational_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerTextView = view.findViewById(R.id.header_textview)
        bodyTextView = view.findViewById(R.id.body_textview)
        positiveButton = view.findViewById(R.id.positive_button)
        negativeButton = view.findViewById(R.id.negative_button)
        progressBar = view.findViewById(R.id.progress_bar)

        configureViews()
    }

    private fun configureViews() {
        // The view lifecycle scope cancels this work if the view is destroyed before the flow type
        // arrives. Until the coroutine finishes, the buttons show the layout's own text and have
        // no click listeners.
        viewLifecycleOwner.lifecycleScope.launch {
            val onboardingAction = onboardingViewModel.getOnboardingFlowType(requireContext())

            // A new OnboardingAction subtype must be handled here and in skipTransition; the else
            // branch only rejects unknown ones.
            val (headerText, bodyText, negativeButtonText) = when (onboardingAction) {
                is OnboardingAction.Start,
                is OnboardingAction.ProviderSelected -> {
                    Triple(
                        R.string.provider_auth_beginning_header,
                        R.string.provider_auth_beginning_explanation,
                        R.string.generic_cancel
                    )
                }
                is OnboardingAction.AppSelected -> {
                    Triple(
                        R.string.provider_auth_beginning_header_cp_flow,
                        R.string.provider_auth_beginning_explanation_cp_flow,
                        R.string.provider_auth_beginning_negative_button_text_cp_flow
                    )
                }
                else -> throw IllegalArgumentException("Unknown onboarding action $onboardingAction")
            }

            headerTextView.setText(headerText)
            bodyTextView.setText(bodyText)
            positiveButton.setText(R.string.provider_auth_add_source_positive_cta)
            negativeButton.setText(negativeButtonText)

            // The listeners capture the resolved action, so a click reuses it instead of asking
            // the view model again.
            positiveButton.setOnClickListener { navigate(onboardingAction) }
            negativeButton.setOnClickListener { skipTransition(onboardingAction) }
        }
    }

    private fun skipTransition(onboardingAction: OnboardingAction) {
        when (onboardingAction) {
            is OnboardingAction.Start,
            is OnboardingAction.ProviderSelected -> {
                // This scope belongs to the activity-scoped view model, so the call is not
                // cancelled when this fragment's view goes away.
                mainViewModel.viewModelScope.launch {
                    mainViewModel.transitionFromOnboarding()
                }
            }
            is OnboardingAction.AppSelected -> {
                // Disabling both buttons and showing the bar blocks repeat taps while
                // authorization runs. Nothing in this fragment re-enables them.
                positiveButton.isEnabled = false
                negativeButton.isEnabled = false
                progressBar.visibility = View.VISIBLE

                // requireContext() throws IllegalStateException if the fragment is no longer
                // attached when the coroutine reaches this call.
                onboardingViewModel.viewModelScope.launch {
                    onboardingViewModel.kickOffSeamlessAuthorizationFlowWithFallback(
                        requireContext(),
                        onboardingAction.appId
                    )
                }
            }
        }
    }

    private fun navigate(onboardingAction: OnboardingAction) {
        // Disabling both buttons before navigating keeps a double tap from firing a second
        // navigation.
        positiveButton.isEnabled = false
        negativeButton.isEnabled = false

        // Both destinations receive the same true argument, so the flag only selects the target
        // screen.
        val directions = if (BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID) {
            ProviderAuthBeginningDirections.Companion.toProviderAuthInvitation(true)
        } else {
            ProviderAuthBeginningDirections.Companion.toSelectProvider(true)
        }

        // The pop animations mirror the forward ones, so going back slides in the opposite
        // direction.
        val navOptions = navOptions {
            anim {
                enter = R.anim.slide_in_right
                exit = R.anim.slide_out_left
                popEnter = R.anim.slide_in_left
                popExit = R.anim.slide_out_right
            }
        }

        findNavController().navigate(directions, navOptions)
    }
}
