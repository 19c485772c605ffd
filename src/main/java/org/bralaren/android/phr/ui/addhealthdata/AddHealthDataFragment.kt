/*
 * Shows the ways to add health data: smart health cards, clinical records, mhealth connections
 * behind a feature flag, a privacy-policy link and, only during onboarding, a skip action. Every
 * click logs an analytics event before acting. Clinical and mhealth clicks first pass through
 * requireUserThen, which may route through a consent check, then reach navigateToSiteList. That
 * method runs Health Connect and site access checks in a coroutine on the activity-scoped view
 * model before navigating with a filter. Each resume logs a page event chosen by the current
 * onboarding state.
 */
package org.bralaren.android.phr.ui.addhealthdata

import org.bralaren.android.phr.analytics.AnalyticsEvent
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import org.bralaren.android.phr.config.FeatureFlags
import org.bralaren.android.phr.ui.util.EmailFeedbackHelper
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.SiteListFilter
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import androidx.core.text.HtmlCompat
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.widget.MessageDialog

/**
 * Fragment to allow users to add health data
 */
class AddHealthDataFragment : Fragment() {

    /**
     * Activity-scoped, so this instance is shared with other fragments of the same activity;
     * onboarding state, user state and the access checks all come from it.
     */
    private val viewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }
    /**
     * Fragment-scoped; only its sharingState is used, and only as an argument to the consent
     * check.
     */
    private val sharedViewModel: SharedViewModel by viewModels { ViewModelFactories.create(this) }

    /**
     * Set once in onCreateView; onResume asks the view model again instead of reading this field.
     */
    private var isOnboarding = false
    private var isAwaitingResult = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_add_health_data,
            container, false)

        // Read only when the view is built, so skip visibility reflects the onboarding state at
        // creation time.
        isOnboarding = viewModel.isOnboarding()

        // Privacy policy
        view.findViewById<TextView>(R.id.add_healthdata_privacy_policy_more)
            .setOnClickListener {
                AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHDATA_PRIVACY_POLICY_MORE)
                showPrivacyPolicy()
            }

        // Skip in onboarding
        val skipTextView = view.findViewById<TextView>(R.id.add_healthdata_skip)
        if(isOnboarding) {
            skipTextView.visibility = View.VISIBLE
            skipTextView.setOnClickListener {
                AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ONBOARDING_ADD_HEALTHDATA_SKIP)
                // Launched in the view model's scope rather than the fragment's, so the skip keeps
                // running until that view model is cleared.
                viewModel.viewModelScope.launch {
                    viewModel.completeOnboardingSkip()
                }
            }
        } else {
            skipTextView.visibility = View.GONE
        }

        // Add smart health cards
        view.findViewById<ConstraintLayout>(R.id.add_health_data_smart_health_cards)
            .setOnClickListener {
                AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHDATA_SHC)
                FragmentNavigation.navigate(this, AddHealthDataFragmentDirections.toHealthCard())
            }

        // Add clinical data
        view.findViewById<ConstraintLayout>(R.id.add_health_data_clinical_data)
            .setOnClickListener {
                AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHDATA_CLINICAL)
                requireUserThen {
                    navigateToClinical()
                }
            }

        // Add mhealth connections
        val mhealthEnabled = FeatureFlags.MHEALTH_ENABLED
        // With the flag off the card is GONE; its listener is still attached but the card cannot
        // be tapped.
        view.findViewById<ConstraintLayout>(R.id.add_health_data_mhealth_data)
            .apply {
                visibility = if(mhealthEnabled) View.VISIBLE else View.GONE
                setOnClickListener {
                    // The label is needed because inside apply a bare this would be the
                    // ConstraintLayout, not the fragment.
                    AnalyticsTracker.track(this@AddHealthDataFragment, AnalyticsEvent.CLICK_ADD_HEALTHDATA_MHEALTH)
                    requireUserThen {
                        navigateToMHealth()
                    }
                }
            }
        return view
    }

    override fun onPause() {
        super.onPause()
        FragmentDialogs.pause(this)
    }

    override fun onResume() {
        super.onResume()
        // Chosen afresh on every resume, e.g. onboarding true gives
        // PAGE_ONBOARDING_ADD_HEALTH_DATA and false gives PAGE_ADD_HEALTH_DATA.
        val page = when(viewModel.isOnboarding()) {
            true -> AnalyticsEvent.PAGE_ONBOARDING_ADD_HEALTH_DATA
            false -> AnalyticsEvent.PAGE_ADD_HEALTH_DATA
        }
        AnalyticsTracker.trackPage(this, page)
        isAwaitingResult = false
        FragmentDialogs.resume(this)
    }

    private fun showPrivacyPolicy() {
        // Calls the util overload with the add-health-data policy text resolved from resources,
        // true and the view model.
        FragmentDialogs.show(
            this,
            MessageDialog.MessageDialogBuilder(requireContext())
                .setMessageText(HtmlCompat.fromHtml(
                    requireContext().getString(R.string.privacy_policy_html_add_health_data),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ))
                .create(),
            true
        )
    }

    private fun navigateToMHealth() {
        navigateToSiteList(SiteListFilter.MHEALTH)
    }

    private fun navigateToClinical() {
        navigateToSiteList(SiteListFilter.CLINICAL)
    }

    /**
     * Checks run in a fixed order: a Health Connect error wins, then missing site access, and only
     * when both pass does navigation happen, so at most one dialog appears per click.
     */
    private fun navigateToSiteList(filter: SiteListFilter) {
        viewModel.viewModelScope.launch {
            val hcAccess = viewModel.checkHealthConnectAccess(requireContext())
            // The dialog's button opens a feedback email whose recipient and subject both come
            // from string resources.
            if(hcAccess.isError) {
                FragmentDialogs.show(
                    this@AddHealthDataFragment,
                    MessageDialog.MessageDialogBuilder(requireContext())
                        .setTitleResId(R.string.error_health_connect_provider)
                        .setMessageResId(R.string.error_health_connect_provider_msg)
                        .setMessageTextAlignment(4)
                        .setButtonText(R.string.action_contact_us)
                        .setCancelable(true)
                        .setOnClick {
                            requireContext().let { context ->
                                EmailFeedbackHelper.send(
                                    this@AddHealthDataFragment,
                                    context.getString(R.string.error_health_connect_provider_feedback_email_recipient),
                                    context.getString(R.string.error_health_connect_provider_feedback_email_subject)
                                )
                            }
                        }
                        .create(),
                    true
                )
            } else if (!viewModel.hasSiteAccess()) {
                // Without site access, the button starts the system settings screen through the
                // generic settings intent action.
                FragmentDialogs.show(
                    this@AddHealthDataFragment,
                    MessageDialog.MessageDialogBuilder(requireContext())
                        .setTitleResId(R.string.error_mhealth_site_list_title)
                        .setMessageResId(R.string.error_mhealth_site_list_message)
                        .setMessageTextAlignment(4)
                        .setButtonText(R.string.action_settings)
                        .setCancelable(true)
                        .setOnClick {
                            startActivity( Intent("android.settings.SETTINGS"))
                        }
                        .create(),
                    true
                )
            } else {
                // The filter travels as its enum name, e.g. SiteListFilter.CLINICAL becomes the
                // string "CLINICAL".
                FragmentNavigation.navigate(this@AddHealthDataFragment,
                    AddHealthDataFragmentDirections.toSite(
                        filter.name))
            }
        }
    }

    /**
     * Calls onClick directly unless a user exists and the sharing operation is non-null and not 1;
     * in that case ConsentChecker.check gets the user, the sharing state and onClick. E.g. a null
     * user state runs onClick at once.
     */
    private fun requireUserThen(onClick: () -> Unit) {
        val userState = viewModel.userState().value
        val uWithIcon = userState?.userWithIcon
        // The user is non-null only when both the user state and its userWithIcon exist.
        val user = if(userState != null && uWithIcon != null)
            uWithIcon.user
        else {
            null
        }
        val sharing = userState?.sharingOperation

        if(user != null && sharing != null && sharing != 1)
            ConsentChecker.check(user, requireContext(), this, sharedViewModel.sharingState, onClick)
        else
            onClick()
    }

}
