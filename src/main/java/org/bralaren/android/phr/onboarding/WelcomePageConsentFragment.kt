/*
 * Runs the onboarding consent screen, where the user must tick the terms-of-use and privacy-policy
 * boxes before the continue button is enabled, and may also opt into usage reporting. Each
 * required checkbox change is written to ConsentViewModel, and updatePositiveButtonState then
 * reads back whether all required consents are given. Tapping the button runs refreshConsentState,
 * which records the reporting choice and asks for the consent status. Depending on that status it
 * shows a failure banner, retries once after reconnecting, or lets checkConsentStatus route the
 * user onward. Back presses remove this screen from the navigation stack.
 */
package org.bralaren.android.phr.onboarding

import org.bralaren.android.phr.analytics.AnalyticsEvent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.ui.util.setLinkOrBehaviorHelpListener
import org.bralaren.android.phr.widget.Banner

class WelcomePageConsentFragment : Fragment() {

    /**
     * Assigned in onCreateView. After each required checkbox change it mirrors
     * areRequiredConsentsGiven, but it is forced off while refreshConsentState runs.
     */
    private lateinit var positiveButton: Button
    /**
     * Made visible only during the wait after a connection failure.
     */
    private lateinit var progressBar: ProgressBar
    /**
     * Kept as a field because refreshConsentState reads it on submit. It has no change listener,
     * so its value reaches the shared model only when the button is tapped.
     */
    private lateinit var uxReportingCheckbox: CheckBox

    /**
     * Both view models are activity scoped, so they outlive this fragment's view and are shared
     * with other fragments of the same activity.
     */
    private val consentViewModel: ConsentViewModel by activityViewModels { ViewModelFactories.create(this) }
    private val sharedViewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }
    private val mainViewModel: MainActivityViewModel by activityViewModels { ViewModelFactories.create(this) }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_welcome_page_consent, container, false)


        positiveButton = rootView.findViewById<Button>(R.id.positive_button).apply {
            setOnClickListener{ onPositiveButtonClick(it) }
        }

        progressBar = rootView.findViewById(R.id.progress_bar)

        uxReportingCheckbox = rootView.findViewById(R.id.checkbox_ux_reporting)

        setupTouViews(rootView)
        setupPrivacyViews(rootView)
        setupUxReportingViews(rootView)

        // Enabled from creation. Pops this destination itself (inclusive) instead of returning to
        // it.
        val onBackPressedCallback = (object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().popBackStack(R.id.welcome_page_consent_fragment, true)
            }
        })

        // Bound to viewLifecycleOwner, so the callback is removed with the view and is not stacked
        // again when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
        return rootView
    }

    private fun setupTouViews(rootView: View) {
        val touCheckBox = rootView.findViewById<CheckBox>(R.id.checkbox_tou).apply {
            setOnCheckedChangeListener { _, isChecked -> onTouCheckedChanged(isChecked) }
        }
        // A tap anywhere on the row flips the checkbox, which fires the checked-change listener
        // set just above.
        rootView.findViewById<LinearLayout>(R.id.linear_layout_checkbox_tou).setOnClickListener { view ->
            toggleTouCheckbox(touCheckBox, view)
        }
        rootView.findViewById<TextView>(R.id.tou_description).apply {
            // Makes link spans in the text clickable; the plain click listener below still
            // receives taps outside them.
            movementMethod = LinkMovementMethod.getInstance()
            setOnClickListener { view ->
                onTouDescriptionClick(this, touCheckBox, view)
            }
        }
    }

    private fun onTouCheckedChanged(isChecked: Boolean) {
        // The flag is stored before the button update so that areRequiredConsentsGiven sees the
        // new value.
        consentViewModel.setTermsOfUseAccepted(isChecked)
        updatePositiveButtonState()
    }

    private fun toggleTouCheckbox(touCheckBox: CheckBox, view: View) {
        touCheckBox.isChecked = !touCheckBox.isChecked
    }

    // Only toggles when the tap did not land on a link inside the text
    private fun onTouDescriptionClick(touDescription: TextView, touCheckBox: CheckBox, view: View) {
        // Both selection ends read -1 when the text holds no selection.
        if (touDescription.selectionStart == -1 && touDescription.selectionEnd == -1) {
            touCheckBox.isChecked = !touCheckBox.isChecked
        }
    }

    private fun setupPrivacyViews(rootView: View) {
        val privacyCheckBox = rootView.findViewById<CheckBox>(R.id.checkbox_privacy).apply {
            setOnCheckedChangeListener { _, isChecked -> onPrivacyCheckedChanged(isChecked) }
        }
        rootView.findViewById<LinearLayout>(R.id.linear_layout_checkbox_privacy).setOnClickListener { view ->
            togglePrivacyCheckbox(privacyCheckBox, view)
        }
        rootView.findViewById<TextView>(R.id.privacy_description).apply {
            movementMethod = LinkMovementMethod.getInstance()
            setOnClickListener { view ->
                onPrivacyDescriptionClick(this, privacyCheckBox, view)
            }
        }
    }

    private fun onPrivacyCheckedChanged(isChecked: Boolean) {
        consentViewModel.setPrivacyPolicyAccepted(isChecked)
        updatePositiveButtonState()
    }

    private fun togglePrivacyCheckbox(privacyCheckBox: CheckBox, view: View) {
        privacyCheckBox.isChecked = !privacyCheckBox.isChecked
    }

    // Only toggles when the tap did not land on a link inside the text
    private fun onPrivacyDescriptionClick(privacyDescription: TextView, privacyCheckBox: CheckBox, view: View) {
        if (privacyDescription.selectionStart == -1 && privacyDescription.selectionEnd == -1) {
            privacyCheckBox.isChecked = !privacyCheckBox.isChecked
        }
    }

    private fun setupUxReportingViews(rootView: View) {
        val uxReportingDescription: TextView = rootView.findViewById(R.id.ux_reporting_description)
        // Ties the description to the reporting policy URL and to showInfoDialog as its help
        // behaviour.
        uxReportingDescription.setLinkOrBehaviorHelpListener(
            requireContext(),
            R.string.ux_reporting_policy_url,
            ::showInfoDialog
        )

        // Only this row toggles the reporting checkbox, since its description carries its own
        // listener.
        rootView.findViewById<LinearLayout>(R.id.linear_layout_checkbox_ux_reporting).setOnClickListener { view ->
            toggleUxReporting(view)
        }
    }

    private fun updatePositiveButtonState() {
        positiveButton.isEnabled = consentViewModel.areRequiredConsentsGiven()
    }

    private fun onPositiveButtonClick(v: View) {
        // Launched in the view's lifecycle scope so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            refreshConsentState()
        }
    }

    private fun toggleUxReporting(view: View) {
        uxReportingCheckbox.isChecked = !uxReportingCheckbox.isChecked
    }

    suspend fun refreshConsentState() {
        // Stays disabled for the whole check so that repeated taps cannot start overlapping runs.
        // Every branch below falls through to restore it from the required consents.
        positiveButton.isEnabled = false
        // Read once before launching, so the reporting coroutine uses the value as it was at tap
        // time.
        val fetchUxReporting = uxReportingCheckbox.isChecked
        // Runs alongside the status check below. The click event at the end is logged whether or
        // not reporting was switched on, but the screen view is logged only when it was.
        sharedViewModel.viewModelScope.launch {
            sharedViewModel.setUxReportingEnabled(fetchUxReporting)
            if(fetchUxReporting) {
                AnalyticsTracker.trackPage(this@WelcomePageConsentFragment, AnalyticsEvent.PAGE_ONBOARDING)
            }
            AnalyticsTracker.track(this@WelcomePageConsentFragment, AnalyticsEvent.CLICK_ONBOARDING_APP_USAGE_TRACKING_ON)
        }
        // A null status means no failure, so routing goes ahead. The two failure types lead to a
        // banner or to a single retry.
        when (consentViewModel.getConsentStatus(requireContext())) {
            is ConsentStatus.ConsentFailure -> {
                showConsentFailureBanner()
            }
            is ConsentStatus.ConnectionFailure -> {
                // The single retry shows progress, reconnects, waits 5000 ms, then checks once
                // more. A second connection failure only shows a banner and does not retry again.
                progressBar.visibility = View.VISIBLE
                sharedViewModel.reconnect()

                // Give the reconnection time before checking the status again
                delay(5000)
                progressBar.visibility = View.GONE
                // Uses context? because the fragment may be detached after the delay, in which
                // case the second check is skipped entirely.
                context?.apply {
                    when (consentViewModel.getConsentStatus(this)) {
                        null -> checkConsentStatus()
                        is ConsentStatus.ConsentFailure -> {
                            showConsentFailureBanner()
                        }
                        is ConsentStatus.ConnectionFailure -> {
                            showConnectionFailureBanner()
                        }
                    }
                }
            }
            null -> {
               checkConsentStatus()
            }
        }

        // Reached after every branch, including one that has just navigated away.
        updatePositiveButtonState()
    }

    private fun showConnectionFailureBanner() {
        // Cannot be dismissed by the user and is shown with duration 4, whose unit is defined by
        // Banner.
        Banner.Builder(requireContext())
            .setTitle(requireContext().getString(R.string.alert_firebase_connection_failure_banner_title))
            .setMessage(requireContext().getString(R.string.alert_firebase_connection_failure_banner_message))
            .setCancelable(false)
            .setDuration(4)
            .show()
    }

    private fun showConsentFailureBanner() {
        Banner.Builder(requireContext())
            .setTitle(requireContext().getString(R.string.alert_firebase_consent_failure_banner_title))
            .setMessage(requireContext().getString(R.string.alert_firebase_consent_failure_banner_message))
            .setCancelable(false)
            .setDuration(4)
            .show()
    }

    /**
     * No loaded user and unfinished onboarding both lead to onboarding setup. Only a loaded user
     * whose onboarding is complete finishes through the shared model. loadUser is checked first,
     * so isOnboardingComplete runs only once a user exists.
     */
    suspend fun checkConsentStatus() {
        when {
            consentViewModel.loadUser() == null -> {
                FragmentNavigation.navigate(this, WelcomePageConsentFragmentDirections.actionToOnboardingSetup())
            }
            consentViewModel.isOnboardingComplete() -> {
                mainViewModel.transitionFromOnboarding()
            }
            else -> {
                FragmentNavigation.navigate(this, WelcomePageConsentFragmentDirections.actionToOnboardingSetup())
            }
        }
    }

    private fun showInfoDialog() {
        // The shared model builds the dialog from this fragment's context and resources, and it is
        // shown at once.
        sharedViewModel.createInfoDialog(
            requireContext(),
            resources
        ).show()
    }

}
