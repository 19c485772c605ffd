/*
 * Applies the same pattern to the updates navigation graph: identifiers are parsed from
 * UpdatesDetailFragmentArgs, and onward navigation goes through the updates detail action.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class UpdatesMHealthResourceDetailFragment: MHealthResourceDetailFragment() {
    private val primaryIdentifier: Lazy<Identifier<EncryptedFHIRRRecord>> = lazy {
        val args: UpdatesDetailFragmentArgs by navArgs()
        Identifier.parse(args.primary)
    }
    /**
     * Lazy, so the argument string is parsed on first request and reused afterwards.
     */
    private val secondaryIdentifier: Lazy<Identifier<User>> = lazy {
        val args: UpdatesDetailFragmentArgs by navArgs()
        Identifier.parse(args.secondary)
    }

    override fun getSecondaryIdentifier(): Identifier<User> {
        return secondaryIdentifier.value;
    }

    /**
     * Only builds the directions with the JSON as their argument; nothing here navigates.
     */
    override fun toNavDirections(json:String): NavDirections {
        return UpdatesDetailDirections.actionToDetail(json)
    }

}
