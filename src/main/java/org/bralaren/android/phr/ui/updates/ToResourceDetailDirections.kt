/*
 * Builds the navigation action to the resource detail screen, putting a record id, a user id and a
 * ResourceDetailType in the argument Bundle.
 */
package org.bralaren.android.phr.ui.updates

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class ToResourceDetailDirections {
    private data class ToResourceDetailDest(
        val recordId: String,
        val userId: String,
        val resourceDetailType: ResourceDetailType
    ) :
        NavDirections {
        override val actionId: Int get() = R.id.to_resource_detail_dest

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("recordId", this.recordId)
            result.putString("userId", this.userId)
            // The check looks at the declared class, so every call takes the same branch; an enum
            // is Serializable and goes to the second branch.
            if (Parcelable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
                result.putParcelable("resourceDetailType", this.resourceDetailType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
                result.putSerializable("resourceDetailType",
                    this.resourceDetailType as Serializable)
            } else {
                throw UnsupportedOperationException(ResourceDetailType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * This is the only way to build the action, because the data class is private, and an
         * unsupported type only fails once arguments is read.
         */
        fun toResourceDetailDest(
            recordId: String,
            userId: String,
            resourceDetailType: ResourceDetailType
        ): NavDirections =
            ToResourceDetailDest(recordId,
                userId,
                resourceDetailType)
    }
}
