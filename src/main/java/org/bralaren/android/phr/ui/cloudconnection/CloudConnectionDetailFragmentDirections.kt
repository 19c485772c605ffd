/*
 * Navigation out of the detail screen offers one action, to the shared records screen, and it
 * carries one string in its Bundle.
 */
package org.bralaren.android.phr.ui.cloudconnection

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Navigation actions out of the cloud connection detail screen.
 */
class CloudConnectionDetailFragmentDirections {
    /**
     * Private, so the factory below is the only way to build it; as a data class, two instances
     * with the same id are equal.
     */
    private data class ToSharedRecords(val readDataGroupId: String) : NavDirections {
        override val actionId: Int get() = R.id.to_shared_records

        override val arguments: Bundle get() = Bundle().apply { putString("readDataGroupId", readDataGroupId) }
    }

    companion object {
        /**
         * The id goes into the Bundle under "readDataGroupId".
         */
        fun toSharedRecords(readDataGroupId: String): NavDirections = ToSharedRecords(readDataGroupId)
    }
}
