/*
 * Runs the first onboarding welcome page. It fills a shared informational layout, and its continue
 * button asks the onboarding view model whether onboarding can go on, then sends the user to
 * lock-screen creation or out of onboarding. On a Complete status it asks the activity-wide view
 * model to sync with the remote clock, waits, and checks once more before showing a dialog. Both
 * view models live in the activity's view model store, so other fragments of the same activity get
 * the same instances. The two lateinit view fields are set in onCreateView, which must happen
 * before any button press reaches handlePositiveButtonPress.
 */
package org.bralaren.android.phr.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.util.ViewModelFactories

class WelcomePageStartFragment : Fragment() {
    private val onboardingViewModel: OnboardingViewModel by createViewModelLazy(
        OnboardingViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { ViewModelFactories.create(this) })
    private val sharedViewModel: MainActivityViewModel by createViewModelLazy(
        MainActivityViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { ViewModelFactories.create(this) })

    private lateinit var progressBar: ProgressBar
    private lateinit var positiveButton: Button

    /**
     * This non-cancelable dialog is shown when either availability check returns Incomplete.
     */
    private fun showConnectivityError() {
        MessageDialog.MessageDialogBuilder(requireContext()).apply {
            setTitleText(getString(R.string.no_connectivity_error_dialogue_title))
            setMessageText(getString(R.string.no_connectivity_error_dialogue_body))
            setCancelable(false)
            setMessageTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        }.createAndShow()
    }

    /**
     * This dialog is shown only when the second check still returns Complete after the clock sync
     * and the wait.
     */
    private fun showCustomError() {
        MessageDialog.MessageDialogBuilder(requireContext()).apply {
            setTitleText(getString(R.string.head_custom_error))
            setMessageText(getString(R.string.custom_error_message_without_error_code))
            setCancelable(false)
            setMessageTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        }.createAndShow()
    }

    /**
     * The button stays disabled for the whole check, including the five-second wait, so repeated
     * taps cannot start overlapping checks. It is re-enabled at the end whichever branch ran. A
     * null status goes straight to transition.
     */
    suspend fun handlePositiveButtonPress() {
        positiveButton.isEnabled = false
        when (onboardingViewModel.getOnboardingAvailability(requireContext())) {
            null -> transition()
            is OnboardingStatus.Incomplete -> showConnectivityError()
            is OnboardingStatus.Complete -> {
                // The progress bar is visible only during the sync and the wait.
                progressBar.visibility = View.VISIBLE
                sharedViewModel.syncWithRemoteClockIfNeeded()

                // Give the sync time to finish before checking again
                delay(5000L)

                progressBar.visibility = View.GONE

                // The second check has no further retry: each status ends in transition or in one
                // of the two dialogs.
                when (onboardingViewModel.getOnboardingAvailability(requireContext())) {
                    null -> transition()
                    is OnboardingStatus.Incomplete -> showConnectivityError()
                    is OnboardingStatus.Complete -> showCustomError()
                }
            }
        }

        positiveButton.isEnabled = true
    }

    /**
     * A missing current user, or a user without a screen lock, goes to lock-screen creation. Only
     * a user who has a screen lock leaves onboarding through the shared view model. Both
     * navigations use the same slide animations, so a change to one should be matched in the
     * other.
     */
    suspend fun transition() {
        val currentUser = onboardingViewModel.getCurrentUser()
        if (currentUser == null) {
            findNavController().navigate(
                CreateLockScreenDirections.toCreateLockScreen(),
                navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }
            )
        } else {
            if (onboardingViewModel.hasScreenLock()) {
                sharedViewModel.transitionFromOnboarding()
            } else {
                findNavController().navigate(
                    CreateLockScreenDirections.toCreateLockScreen(),
                    navOptions {
                        anim {
                            enter = R.anim.slide_in_right
                            exit = R.anim.slide_out_left
                            popEnter = R.anim.slide_in_left
                            popExit = R.anim.slide_out_right
                        }
                    }
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.onboarding_informational_fragment, container, false)
        view.findViewById<TextView>(R.id.header_textview).apply {
            setText(R.string.welcome_page_welcome_title)
        }
        view.findViewById<TextView>(R.id.body_textview).apply {
            // The body text depends on whether the device is locked, and this is checked only when
            // the view is created.
            setText(
                if (onboardingViewModel.isDeviceLocked(requireContext())) {
                    R.string.welcome_page_welcome_text_with_biometric
                } else {
                    R.string.welcome_page_welcome_text_without_biometric
                }
            )
        }
        val btn: Button = view.findViewById(R.id.positive_button)
        // The button is kept in a field so handlePositiveButtonPress can disable and re-enable it.
        positiveButton = btn
        btn.apply {
            setText(R.string.continue_button_text)
            setOnClickListener {
                // The coroutine runs in this fragment's view lifecycle scope, so it is
                // cancelled when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    handlePositiveButtonPress()
                }
            }
        }
        progressBar = view.findViewById(R.id.progress_bar)
        view.findViewById<Button>(R.id.negative_button).apply {
            setOnClickListener {
                // The button is disabled before popping so a second tap cannot pop the back stack
                // again.
                it.isEnabled = false
                findNavController().popBackStack()
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
