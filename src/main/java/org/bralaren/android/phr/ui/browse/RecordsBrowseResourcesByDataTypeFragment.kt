/*
 * Gives the shared FHIR browse base fragment the query and the onward route it needs for the
 * records screen. The query comes from this destination's navigation arguments, and the route
 * leads to the records browse action.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class RecordsBrowseResourcesByDataTypeFragment : BaseBrowseResourcesFragment() {

    override fun toBrowseDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ): NavDirections {
        // Passes the identifiers as strings, since navigation arguments carry them that way, and
        // sets the detail type to READABLE.
        return RecordsBrowseDirections.actionToBrowse(
            recordId.toString(),
            userId.toString(),
            ResourceDetailType.READABLE
        )
    }

    override fun getDataQuery(): FHIRRecordsDataQuery {
        // Because the navArgs delegate is local, the arguments are read again on every call. The
        // fragment must already hold its arguments when this runs.
        val args: RecordsBrowseArgs by navArgs()
        return args.dataQuery
    }

}
