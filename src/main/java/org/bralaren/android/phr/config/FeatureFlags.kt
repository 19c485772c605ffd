/*
 * Switches for features that are built in but may be turned off.
 */
package org.bralaren.android.phr.config

import org.bralaren.android.phr.BuildConfig

object FeatureFlags {
    /** Cloud sharing of mHealth data with partners' storage services (the sync worker runs only when on). */
    const val cloudSharingEnabled = true

    /** Adding mHealth (device app) connections; off: no mHealth shim is wired to a fetch. */
    const val MHEALTH_ENABLED = false

    /** Adding SMART Health Cards fetched from a connected provider (FetchVCsUseCase). */
    const val SHC_FROM_PROVIDER_ENABLED = true

    /** The site list asks for an invitation code first, as the provider list does when it is gated. */
    const val INVITATION_CODE_ENABLED = BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID
}
