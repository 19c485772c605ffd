/*
 * Applies the slide animations from SlideAnimConfigurer to a navigation options builder.
 */
package org.bralaren.android.phr.ui.screenlock

import androidx.navigation.NavOptionsBuilder

object NavOptionsConfigurer : (NavOptionsBuilder) -> Unit {
    override operator fun invoke(builder: NavOptionsBuilder) {
        builder.anim(SlideAnimConfigurer)
    }
}
