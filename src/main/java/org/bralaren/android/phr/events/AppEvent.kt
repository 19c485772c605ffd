/*
 * Events a screen sends through the activity-scoped PhrViewModel for other screens to react to.
 */
package org.bralaren.android.phr.events

sealed class AppEvent {
    /** The IPS wizard stored a summary as a SMART Health Link in the wallet. */
    object IpsCreated : AppEvent()
}
