/*
 * Navigation requests that screens hand to the activity-scoped PhrViewModel; the activity observes
 * PhrViewModel.navigation and carries them out.
 */
package org.bralaren.android.phr

sealed class PhrNavigation {
    /** Back to the dashboard's first screen. */
    object Home : PhrNavigation()

    /** An incoming-link flow ended; complete is true when its cards were stored. */
    data class FlowFinished(val complete: Boolean) : PhrNavigation()
}
