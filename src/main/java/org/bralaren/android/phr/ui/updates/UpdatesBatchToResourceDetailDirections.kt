/*
 * Builds the resource detail action out of the updates batch destination, packing the record id
 * and user id as strings and the detail type as a Parcelable or a Serializable.
 */
package org.bralaren.android.phr.ui.updates

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class UpdatesBatchToResourceDetailDirections {
    private data class UpdatesBatchDestToResourceDetailDest(
        val recordId: String,
        val userId: String,
        val resourceDetailType: ResourceDetailType
    ) :
        NavDirections {
        override val actionId: Int get() = R.id.updates_batch_dest_to_resource_detail_dest

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("recordId", this.recordId)
            result.putString("userId", this.userId)
            // Parcelable is tried before Serializable, so a type that implements both is stored
            // with putParcelable.
            if (Parcelable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
                result.putParcelable("resourceDetailType", this.resourceDetailType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
                result.putSerializable("resourceDetailType",
                    this.resourceDetailType as Serializable)
            } else {
                // Reached only when the type implements neither interface, and it fails on every
                // read of arguments.
                throw UnsupportedOperationException(ResourceDetailType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * Takes the values as given, with no check on empty ids.
         */
        fun toResourceDetailDest(
            recordId: String,
            userId: String,
            resourceDetailType: ResourceDetailType
        ): NavDirections =
            UpdatesBatchDestToResourceDetailDest(recordId,
                userId,
                resourceDetailType)
    }
}
