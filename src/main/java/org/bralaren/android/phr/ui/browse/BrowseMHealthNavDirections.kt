/*
 * Onward routes of the mHealth browse destinations: each opens the mHealth record detail screen of
 * its own graph through the graph's global to_mhealth_resource_detail_dest action (record id as
 * "primary", user id as "secondary").
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

internal data class MHealthResourceDetailAction(val recordId: String, val userId: String) : NavDirections {
    override val actionId: Int
        get() = R.id.to_mhealth_resource_detail_dest

    override val arguments: Bundle
        get() = Bundle().apply {
            putString("primary", recordId)
            putString("secondary", userId)
        }
}

class MHealthResourcesDirections private constructor() {
    object Action {
        fun create(recordId: String, userId: String): NavDirections = MHealthResourceDetailAction(recordId, userId)
    }
}

class TimelineBrowseDirections private constructor() {
    companion object {
        fun actionToBrowse(recordId: String, userId: String): NavDirections = MHealthResourceDetailAction(recordId, userId)
    }
}

class UpdatesMHealthBrowseDirections private constructor() {
    companion object {
        fun actionToBrowse(recordId: String, userId: String): NavDirections = MHealthResourceDetailAction(recordId, userId)
    }
}
