/*
 * Adapts the shared resource detail fragment to the account navigation graph: its secondary
 * identifier comes from this graph's arguments, and onward navigation uses this graph's detail
 * action.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import resourcedetail.AccountDetailFragmentArgs
import resourcedetail.MHealthResourceDetailFragment
import org.bralaren.android.phr.data.Identifier

class AccountMHealthResourceDetailFragment: MHealthResourceDetailFragment() {
    private val primaryIdentifier: Lazy<Identifier> = lazy {
        val args: AccountDetailFragmentArgs by navArgs()
        Identifier.parse(args.primary)
    }
    /**
     * Parsed on first use rather than at construction, since navigation arguments are only read
     * once the fragment has them; later calls reuse the same Identifier.
     */
    private val secondaryIdentifier: Lazy<Identifier> = lazy {
        val args: AccountDetailFragmentArgs by navArgs()
        Identifier.parse(args.secondary)
    }

    override fun getSecondaryIdentifier(): Identifier {
        return secondaryIdentifier.value;
    }

    override fun toNavDirections(json:String): NavDirections {
        return AccountDetailDirections.actionToDetail(json)
    }

}
