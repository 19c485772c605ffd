/*
 * Onward routes of the records-query browse destinations: each opens the record detail screen of
 * its own graph through that graph's global action.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.resource.ResourceDetailType

/**
 * Record detail action: recordId and userId as strings, the detail type when the destination
 * takes one (null leaves it out).
 */
private data class ResourceDetailAction(
    override val actionId: Int,
    val recordId: String,
    val userId: String?,
    val resourceDetailType: ResourceDetailType?,
) : NavDirections {
    override val arguments: Bundle
        get() = Bundle().apply {
            putString("recordId", recordId)
            userId?.let { putString("userId", it) }
            resourceDetailType?.let { putSerializable("resourceDetailType", it) }
        }
}

class ResourcesDirections private constructor() {
    object Action {
        fun create(recordId: String, userId: String, resourceDetailType: ResourceDetailType): NavDirections =
            ResourceDetailAction(R.id.to_resource_detail_dest, recordId, userId, resourceDetailType)
    }
}

class ClaimsDirections private constructor() {
    object Action {
        fun create(recordId: String): NavDirections =
            ResourceDetailAction(R.id.claims_browse_explanation_of_benefits_to_explanation_of_benefit_dest, recordId, null, null)
    }
}

class RecordsBrowseDirections private constructor() {
    companion object {
        fun actionToBrowse(recordId: String, userId: String, resourceDetailType: ResourceDetailType): NavDirections =
            ResourceDetailAction(R.id.action_browse_resources_by_data_type_dest_to_resource_detail_dest, recordId, userId, resourceDetailType)

        /** The mHealth record detail of the records graph. */
        fun actionToResources(recordId: String, userId: String): NavDirections = MHealthResourceDetailAction(recordId, userId)
    }
}

class UpdatesBrowseResourcesDirections private constructor() {
    companion object {
        fun actionToBrowse(recordId: String, userId: String, resourceDetailType: ResourceDetailType): NavDirections =
            ResourceDetailAction(R.id.updates_batch_dest_to_resource_detail_dest, recordId, userId, resourceDetailType)
    }
}
