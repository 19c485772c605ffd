package org.bralaren.android.phr.ui.authorization.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Routes of CloudSharingConsentFragment: to the site (DefaultSiteWithProvidersFragment's siteId
 * and providerId arguments) when a deleted authorization is set up again.
 */
class ConsentFragmentDirections private constructor() {
    private data class WithArguments(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun actionConsentToSite(siteId: String, providerId: String): NavDirections =
            WithArguments(R.id.action_consent_to_site, Bundle().apply {
                putString("siteId", siteId)
                putString("providerId", providerId)
            })
    }
}
