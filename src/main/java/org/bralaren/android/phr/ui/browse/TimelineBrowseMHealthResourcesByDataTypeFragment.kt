/*
 * Gives the mHealth browse base fragment a query for one provider on one day, built from the
 * timeline navigation arguments. It also supplies the timeline action that leads onward to a
 * single record.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

class TimelineBrowseMHealthResourcesByDataTypeFragment: BaseBrowseMHealthResourcesFragment() {

    // Query is built once from the navigation arguments on first access
    private val queryLazy = lazy {
        // This runs only on the first read of the query. The fragment must hold its arguments by
        // then, and every later call returns the same query object.
        val args: TimelineBrowseArgs by navArgs()
        // Pairs the parsed provider identifier with args.summaryEpochDay, unchanged.
        BrowseMHealthDataQuery.SpecificDay(Identifier.parse(args.providerId), args.summaryEpochDay)
    }

    override fun getMHealthQuery(): BrowseMHealthDataQuery {
       return queryLazy.value
    }

    override fun toBrowseDirections(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections {
        // The identifiers travel as strings in the timeline browse action.
        return TimelineBrowseDirections.actionToBrowse(recordId.toString(), userId.toString())
    }

}
