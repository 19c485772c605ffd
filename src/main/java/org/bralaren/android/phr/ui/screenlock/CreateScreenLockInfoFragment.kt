/*
 * Shows an onboarding information page ahead of screen lock creation, then moves on to the lock
 * creation screen. It reuses the generic informational layout: it sets the header and body text,
 * hides the negative button and wires the positive button to navigation. The body text depends on
 * the device lock state reported by the shared onboarding view model.
 */
package org.bralaren.android.phr.ui.screenlock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class CreateScreenLockInfoFragment : Fragment() {

    // Activity-wide var
    private val viewModel by activityViewModels<OnboardingViewModel> {
        // The factory builds the view model on first access; the same instance is then shared by
        // every fragment of this activity.
        ViewModelFactories.create(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.onboarding_informational_fragment, container, false)

        view.findViewById<TextView>(R.id.header_textview).setText(R.string.create_screenlock_info_header)
        // A locked device gets the body text that mentions biometrics; otherwise the variant
        // without biometrics is shown.
        view.findViewById<TextView>(R.id.body_textview).setText(
            if (viewModel.isDeviceLocked(requireContext()))
                R.string.create_screenlock_info_body_with_biometric
            else
                R.string.create_screenlock_info_body_without_biometric
        )

        // This page offers a single action, so only the positive button remains.
        view.findViewById<Button>(R.id.negative_button).apply {
            visibility = View.GONE
        }
        view.findViewById<Button>(R.id.positive_button).apply {
            setText(R.string.generic_continue)
            setOnClickListener { navigateNext() }
        }
        return view
    }

    /**
     * Follows the generated InfoDirections action to lock creation with the app's default
     * navigation options.
     */
    private fun navigateNext() {
        findNavController()
            .navigate(InfoDirections.infoToCreateLockScreen(), this.defaultNavOptions)
    }

}
