/*
 * Gives the mHealth browse base fragment a query covering all records of one data group, whose
 * identifier comes from the provider-updates arguments. It reuses the updates mHealth action to
 * open a record.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

class UpdatesProviderBrowseMHealthResourcesByDataTypeFragment : BaseBrowseMHealthResourcesFragment() {

    // Query is built once from the navigation arguments on first access
    private val queryLazy = lazy {
        // This runs only when the query is first read. By then the arguments must exist, and
        // afterwards the same object is returned.
        val args: UpdatesProviderBrowseArgs by navArgs()
        // Parses readDataGroupId into an Identifier to select every record in that group.
        BrowseMHealthDataQuery.AllReadDataGroupRecords(Identifier.parse(args.readDataGroupId))
    }

    override fun getMHealthQuery(): BrowseMHealthDataQuery {
       return queryLazy.value
    }

    override fun toBrowseDirections(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections {
        // This is the same action that the per-update mHealth fragment uses, so both screens lead
        // to one destination.
        return UpdatesMHealthBrowseDirections.actionToBrowse(recordId.toString(), userId.toString())
    }

}
