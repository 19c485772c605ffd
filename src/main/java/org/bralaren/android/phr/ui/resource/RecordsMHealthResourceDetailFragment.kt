/*
 * Binds the shared resource detail fragment to the records navigation graph, taking its secondary
 * identifier from that graph's arguments and sending the given JSON through the records detail
 * action.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class RecordsMHealthResourceDetailFragment: MHealthResourceDetailFragment() {
    private val primaryIdentifier: Lazy<Identifier<EncryptedFHIRRRecord>> = lazy {
        val args: RecordsDetailFragmentArgs by navArgs()
        Identifier.parse(args.primary)
    }
    /**
     * Deferred and cached: the argument string is parsed once, on the first getSecondaryIdentifier
     * call.
     */
    private val secondaryIdentifier: Lazy<Identifier<User>> = lazy {
        val args: RecordsDetailFragmentArgs by navArgs()
        Identifier.parse(args.secondary)
    }

    override fun getSecondaryIdentifier(): Identifier<User> {
        return secondaryIdentifier.value;
    }

    override fun toNavDirections(json:String): NavDirections {
        return RecordsDetailDirections.actionToDetail(json)
    }

}
