/*
 * Adapts the shared resource detail fragment to the account navigation graph: its secondary
 * identifier comes from this graph's arguments, and onward navigation uses this graph's detail
 * action.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class AccountMHealthResourceDetailFragment: MHealthResourceDetailFragment() {
    private val primaryIdentifier: Lazy<Identifier<EncryptedFHIRRRecord>> = lazy {
        val args: AccountDetailFragmentArgs by navArgs()
        Identifier.parse(args.primary)
    }
    /**
     * Parsed on first use rather than at construction, since navigation arguments are only read
     * once the fragment has them; later calls reuse the same Identifier.
     */
    private val secondaryIdentifier: Lazy<Identifier<User>> = lazy {
        val args: AccountDetailFragmentArgs by navArgs()
        Identifier.parse(args.secondary)
    }

    override fun getSecondaryIdentifier(): Identifier<User> {
        return secondaryIdentifier.value;
    }

    override fun toNavDirections(json:String): NavDirections {
        return AccountDetailDirections.actionToDetail(json)
    }

}
