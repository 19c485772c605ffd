package org.bralaren.android.phr.ui.util

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * Navigation from a fragment through its NavController.
 */
object FragmentNavigation {

    /**
     * Navigates only when the current destination knows the action, so a second tap that arrives
     * after the first one has already left the screen is ignored instead of crashing.
     */
    fun navigate(fragment: Fragment, directions: NavDirections) {
        val navController = fragment.findNavController()
        if (navController.currentDestination?.getAction(directions.actionId) != null) {
            navController.navigate(directions)
        }
    }
}
