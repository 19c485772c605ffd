/*
 * Adapts ResourceDetailFragment2 to its destination. The record id and user id are parsed from
 * string arguments, and the detail type is read as it is stored. The overridden buildNavDirections
 * sends these values onward through ResourceDetailFragmentDirections to the FHIR source data
 * action. Each property declares its own navArgs delegate, so each access reads the arguments
 * again.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class BrowseRecordsResourceDetailFragment : ResourceDetailFragment2() {

    /**
     * navArgs throws if the fragment has no arguments bundle, so this getter must only run once
     * the fragment is attached with its arguments.
     */
    override val recordIdentifier: Identifier<EncryptedFHIRRRecord> get() {
        val args: BrowseRecordsResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    override val userIdentifier: Identifier<User> get() {
        val args: BrowseRecordsResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    /**
     * Navigates back to this destination with string identifiers, matching what the getters parse
     * with Identifier.parse.
     */
    override fun buildNavDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        isUnreadable: Boolean
    ): NavDirections = ResourceDetailFragmentDirections.actionResourceDetailDestToRecordsFhirSourceDataDest(
        recordId.toString(),
        userId.toString(),
        isUnreadable
    )

    /**
     * The resource detail type is taken straight from the arguments; unlike the ids, it needs no
     * Identifier.parse step.
     */
    override val detailType: ResourceDetailType get() {
        val args: BrowseRecordsResourceDetailFragmentArgs by navArgs()
        return args.resourceDetailType
    }
}
