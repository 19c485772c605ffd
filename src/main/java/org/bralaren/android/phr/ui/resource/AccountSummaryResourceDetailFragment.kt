/*
 * Fits ResourceDetailFragment2 to its destination by reading the record id, user id and detail
 * type from the navigation arguments. buildNavDirections turns the typed identifiers back into
 * strings for the action to the FHIR source data destination. The base class decides when that
 * action is built and used. Each getter makes its own navArgs delegate, so every read goes back to
 * the arguments bundle.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class AccountSummaryResourceDetailFragment : ResourceDetailFragment2() {

    override val recordIdentifier: Identifier<EncryptedFHIRRRecord> get() {
        val args: AccountSummaryResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    override val userIdentifier: Identifier<User> get() {
        val args: AccountSummaryResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    /**
     * Identifiers leave as their toString form, the same string form the getters above read and
     * hand to Identifier.parse.
     */
    override fun buildNavDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        isUnreadable: Boolean
    ): NavDirections = ResourceDetailDirections.companion.actionResourceDetailDestToRecordsFhirSourceDataDest(
        recordId.toString(),
        userId.toString(),
        isUnreadable
    )

    /**
     * Returned exactly as stored, with no parsing, because the argument is already a
     * ResourceDetailType.
     */
    override val detailType: ResourceDetailType get() {
        val args: AccountSummaryResourceDetailFragmentArgs by navArgs()
        return args.resourceDetailType
    }
}
