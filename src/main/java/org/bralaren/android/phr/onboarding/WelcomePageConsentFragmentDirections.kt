/*
 * Gives the navigation action from the consent page to onboarding setup; the action carries no
 * arguments, and the class cannot be instantiated.
 */
package org.bralaren.android.phr.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

class WelcomePageConsentFragmentDirections private constructor() {
    companion object {
        fun actionToOnboardingSetup(): NavDirections =
            ActionOnlyNavDirections(R.id.action_to_onboarding_setup)
    }
}
