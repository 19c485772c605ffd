/*
 * Sets slide animations for navigation: on forward moves the new screen enters from the right and
 * the old leaves left, and popping back reverses both.
 */
package org.bralaren.android.phr.ui.screenlock

import androidx.navigation.AnimBuilder
import org.bralaren.android.phr.R

object SlideAnimConfigurer : (AnimBuilder) -> Unit {
    override operator fun invoke(builder: AnimBuilder) {
        builder.enter = R.anim.slide_in_right
        builder.exit = R.anim.slide_out_left
        builder.popEnter = R.anim.slide_in_left
        builder.popExit = R.anim.slide_out_right
    }
}
