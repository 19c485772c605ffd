/*
 * Builds the navigation action from the site list to a site's details, carrying the site id, the
 * user id and the flag as bundle arguments.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

class SelectSiteListFragmentDirections private constructor() {
    private data class ActionSiteDetails(val siteId: String, val userId: String, val isFlagged: Boolean) : NavDirections {
        override val actionId = R.id.action_site_details

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("siteId", siteId)
                putString("userId", userId)
                // The keys siteId and isFlagged are the ones SiteWithProvidersArgs.fromBundle
                // reads.
                putBoolean("isFlagged", isFlagged)
            }
    }

    companion object {
        fun actionSiteDetails(siteId: String, userId: String, isFlagged: Boolean): NavDirections =
            ActionSiteDetails(siteId, userId, isFlagged)
    }
}
