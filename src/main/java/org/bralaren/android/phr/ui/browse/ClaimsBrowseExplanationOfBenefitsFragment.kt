/*
 * Lists explanation-of-benefits claims by taking the records query from the claims navigation
 * arguments, and opens a chosen record by its id alone.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class ClaimsBrowseExplanationOfBenefitsFragment : BrowseResourcesFragment() {

    override val recordsQuery: FHIRRecordsDataQuery
        get() {
            // The delegate lives inside the getter, so the claims arguments are read again on each
            // access of recordsQuery.
            val args: ClaimsArgs by navArgs()
            return args.query
        }

    override fun directions(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections {
        // Only the record id is passed on; userId and resourceDetailType are not used by this
        // destination.
        return ClaimsDirections.Action.create(
            recordId.toString()
        )
    }
}
