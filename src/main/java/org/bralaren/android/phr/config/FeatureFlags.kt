/*
 * Switches for features that are built in but may be turned off.
 */
package org.bralaren.android.phr.config

object FeatureFlags {
    /** Cloud sharing of mHealth data with partners' storage services (the sync worker runs only when on). */
    const val cloudSharingEnabled = true
}
