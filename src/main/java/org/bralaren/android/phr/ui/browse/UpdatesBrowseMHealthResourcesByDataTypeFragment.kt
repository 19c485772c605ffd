/*
 * Gives the mHealth browse base fragment a query limited to one provider update, built from the
 * updates navigation arguments. It also supplies the updates action for opening a single record.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

class UpdatesBrowseMHealthResourcesByDataTypeFragment : BaseBrowseMHealthResourcesFragment() {

    // Query is built once from the navigation arguments on first access
    private val queryLazy = lazy {
        // This is evaluated once, on first access. The arguments must be available by then, and
        // later reads reuse the cached query.
        val args: UpdatesMHealthBrowseArgs by navArgs()
        // Wraps args.date in a java.util.Date and pairs it with the parsed provider identifier.
        BrowseMHealthDataQuery.SpecificUpdate(Identifier.parse(args.providerId), Date(args.date))
    }

    override fun getMHealthQuery(): BrowseMHealthDataQuery {
       return queryLazy.value
    }

    override fun toBrowseDirections(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections {
        // The identifiers are converted to strings for the navigation action.
        return UpdatesMHealthBrowseDirections.actionToBrowse(recordId.toString(), userId.toString())
    }

}
