/*
 * A ResourceDetailFragment2 that reads its record id, user id and detail type from
 * ResourceDetailFragmentArgs and leads to the FHIR source data screen through
 * ResourceDetailDirections2. The identifiers are turned into strings for the outgoing arguments
 * and parsed back from the incoming ones, so their text form must round-trip.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class UpdatesResourceDetailFragment : ResourceDetailFragment2() {
    /**
     * The ids travel as strings; getRecordIdentifier and getUserIdentifier parse them back with
     * Identifier.parse.
     */
    override fun buildNavDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        isUnreadable: Boolean
    ): NavDirections = ResourceDetailDirections2.actionToFhirSourceData(
        recordId.toString(),
        userId.toString(),
        isUnreadable
    )

    /**
     * Each getter builds a fresh navArgs delegate and rereads the fragment's arguments on every
     * access.
     */
    override val detailType: ResourceDetailType get() {
        val args: ResourceDetailFragmentArgs by navArgs()
        return args.resourceDetailType
    }
    override val recordIdentifier: Identifier<EncryptedFHIRRRecord> get() {
        val args: ResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    override val userIdentifier: Identifier<User> get() {
        val args: ResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    /**
     * Only delegates to the base implementation.
     */
    override fun onDestroyView() = super.onDestroyView()

}
