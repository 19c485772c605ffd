/*
 * Gives the FHIR browse base fragment the query and the onward route for the updates flow. The
 * query is read from this destination's arguments, and the route uses the updates browse action.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class UpdatesBrowseResourcesByDataTypeFragment : BaseBrowseResourcesFragment() {

    override fun toBrowseDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ): NavDirections {
        // Sends the record and user identifiers as strings, with the detail type fixed to
        // READABLE.
        return UpdatesBrowseResourcesDirections.actionToBrowse(
            recordId.toString(),
            userId.toString(),
            ResourceDetailType.READABLE
        )
    }

    override fun getDataQuery(): FHIRRecordsDataQuery {
        // The delegate is local, so each call reads the arguments afresh. The fragment's arguments
        // must already be set.
        val args: UpdatesResourcesArgs by navArgs()
        return args.dataQuery
    }

}
