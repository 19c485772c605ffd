/*
 * Builds the NavDirections for the two navigation actions that leave the add-health-data screen;
 * only the site action carries an argument.
 */
package org.bralaren.android.phr.ui.addhealthdata

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

class AddHealthDataFragmentDirections private constructor() {
    /**
     * Private, so callers reach it only through toSite; as a data class it compares by
     * siteListFilterName.
     */
    private data class ToSite(val siteListFilterName: String) : NavDirections {
        override val actionId = R.id.add_health_data_to_site

        /**
         * A new Bundle is built on each read.
         */
        override val arguments: Bundle
            get() = Bundle().apply { putString("siteListFilterName", siteListFilterName) }
    }

    companion object {
        fun toHealthCard(): NavDirections = ActionOnlyNavDirections(R.id.add_health_data_to_health_card)

        fun toSite(siteListFilterName: String): NavDirections = ToSite(siteListFilterName)
    }
}
