/*
 * Builds the action with id updates_batch_dest_to_resource_detail_dest, storing the record id,
 * user id and detail type under the keys recordId, userId and resourceDetailType.
 */
package org.bralaren.android.phr.ui.updates

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.resource.ResourceDetailType

/**
 * Same action and argument keys as UpdatesBatchToResourceDetailDirections. Keep the two in step
 * if arguments change.
 */
class UpdatesBatchRouteDirections {
    private data class UpdatesBatchDestToResourceDetailDest(
        val recordId: String,
        val userId: String,
        val resourceDetailType: ResourceDetailType
    ) :
        NavDirections {
        /**
         * Computed on every read, so it always tracks the generated resource id.
         */
        override val actionId: Int get() = R.id.updates_batch_dest_to_resource_detail_dest

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("recordId", this.recordId)
            result.putString("userId", this.userId)
            // The same class-level test runs on each read; a type that is neither Parcelable nor
            // Serializable makes reading arguments throw UnsupportedOperationException.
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
         * Only wraps the three values, so any serialization error appears later, when the
         * navigation component reads the arguments.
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
