/*
 * Supplies the navigation actions leaving the data-types browse screen: one action carries a
 * chosen data type and a title in its argument bundle, and the other two carry only an action id.
 * Callers get them through the companion factories, because the argument class is private.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R

class BrowseDataTypesDirections private constructor() {
    private data class ActionBrowseResourcesByType(
        val dataType: DataTypeViewType,
        val title: String,
    ) : NavDirections {
        override val actionId = R.id.action_browse_resources_by_type

        @Suppress("UNCHECKED_CAST")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // DataTypeViewType is a Kotlin enum, and enums are Serializable but not
                // Parcelable, so the second branch is the one taken; the check runs again on every
                // read of arguments.
                if (Parcelable::class.java.isAssignableFrom(DataTypeViewType::class.java)) {
                    result.putParcelable("data_type", this.dataType as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(DataTypeViewType::class.java)) {
                    result.putSerializable("data_type", this.dataType as Serializable)
                } else {
                    throw UnsupportedOperationException(DataTypeViewType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The keys data_type and title are the names the destination has to read back, so
                // renaming either one here breaks that hand-off.
                result.putString("title", this.title)
                return result
            }
    }

    companion object {
        fun browseResourcesByType(dataType: DataTypeViewType, title: String): NavDirections =
            ActionBrowseResourcesByType(dataType, title)

        fun browseUnreadableResources(): NavDirections =
            ActionOnlyNavDirections(R.id.action_browse_unreadable_resources)

        fun browseVerifiableCredentials(): NavDirections =
            ActionOnlyNavDirections(R.id.action_browse_verifiable_credentials)
    }
}
