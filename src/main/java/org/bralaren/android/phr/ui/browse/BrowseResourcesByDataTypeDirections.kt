/*
 * Supplies the one navigation action from the by-type resource list to the resource detail screen,
 * packing a record id, a user id and a detail type into its argument bundle. The argument class is
 * private, so toResourceDetail is the only way to build it, and the bundle is rebuilt on every
 * read of arguments.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class BrowseResourcesByDataTypeDirections private constructor() {
    private data class ActionBrowseResourcesByDataTypeDestToResourceDetailDest(
        val recordId: String,
        val userId: String,
        val resourceDetailType: ResourceDetailType,
    ) : NavDirections {
        override val actionId = R.id.action_browse_resources_by_data_type_dest_to_resource_detail_dest

        @Suppress("UNCHECKED_CAST")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // These keys are camelCase, unlike data_type in the other directions class, and
                // they must match what the detail destination reads.
                result.putString("recordId", this.recordId)
                result.putString("userId", this.userId)
                // Which branch runs depends on what ResourceDetailType implements; if it is
                // neither Parcelable nor Serializable, reading arguments throws
                // UnsupportedOperationException at navigation time rather than when
                // toResourceDetail is called.
                if (Parcelable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
                    result.putParcelable("resourceDetailType",
                        this.resourceDetailType as Parcelable)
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
        fun toResourceDetail(
            recordId: String,
            userId: String,
            resourceDetailType: ResourceDetailType,
        ): NavDirections =
            ActionBrowseResourcesByDataTypeDestToResourceDetailDest(
                recordId,
                userId,
                resourceDetailType
            )
    }
}
