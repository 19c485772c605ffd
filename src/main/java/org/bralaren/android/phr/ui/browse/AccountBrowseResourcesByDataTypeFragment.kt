/*
 * Gives the shared resource browse screen the records query carried in its navigation arguments,
 * and routes a chosen record to its detail destination.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class AccountBrowseResourcesByDataTypeFragment : BrowseResourcesFragment() {

    override val recordsQuery: FHIRRecordsDataQuery
        get() {
            // The delegate is declared inside the getter, so the arguments are looked up again on
            // every access rather than cached.
            val args: ResourcesArgs by navArgs()
            return args.query
        }

    override fun directions(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections {
        // The incoming resourceDetailType is not used; this destination always opens in READABLE
        // mode.
        return ResourcesDirections.Action.create(
            recordId.toString(),
            userId.toString(),
            ResourceDetailType.READABLE
        )
    }
}
