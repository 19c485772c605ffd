/*
 * Supplies the shared mHealth browse screen with a query built from its navigation arguments, and
 * with the navigation target for a record the user picks.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

class AccountBrowseMHealthResourcesByDataTypeFragment : BrowseMHealthResourcesFragment() {

    /**
     * Built once on first access and then reused, so dataQuery always returns the same instance
     * and the navigation arguments are read only once.
     */
    private val query: BrowseMHealthDataQuery.SpecificUpdate by lazy {
        val args: MHealthResourcesArgs by navArgs()
        BrowseMHealthDataQuery.SpecificUpdate(
            Identifier.parse(args.providerId),
            Date(args.date)
        )
    }
    override val dataQuery: BrowseMHealthDataQuery
        get() = query

    /**
     * Both identifiers are turned into strings, since the navigation action takes them in that
     * form.
     */
    override fun directions(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections =
        MHealthResourcesDirections.Action.create(recordId.toString(), userId.toString())
}
