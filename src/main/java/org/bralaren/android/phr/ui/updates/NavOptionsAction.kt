/*
 * Sets the four slide animations on a navigation builder: forward moves slide in from the right,
 * and back moves slide the opposite way.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavOptionsBuilder
import org.bralaren.android.phr.R

internal object NavOptionsAction {
    fun applySlideAnimations(navOptionsBuilder: NavOptionsBuilder){
        navOptionsBuilder.anim {
            enter = R.anim.slide_in_right
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_left
            popExit = R.anim.slide_out_right
        }
    }
}
