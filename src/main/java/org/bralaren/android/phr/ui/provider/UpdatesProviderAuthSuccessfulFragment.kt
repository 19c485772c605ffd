/*
 * A variant of the provider-authorization success screen that inherits all display and button
 * handling. After verification it always navigates to provider_auth_redirect with slide
 * animations, ignoring the onboarding flag, so the toAuthSuccessNext route is never taken.
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import org.bralaren.android.phr.R

class UpdatesProviderAuthSuccessfulFragment: ProviderAuthSuccessfulFragment() {
    override fun navigateOnAuth(onboarding: Boolean) {
        findNavController().navigate(
            R.id.provider_auth_redirect,
            null,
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
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
