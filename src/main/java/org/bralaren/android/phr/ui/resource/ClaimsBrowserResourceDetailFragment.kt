/*
 * Connects ResourceDetailFragment2 to its destination. It parses the record and user ids from
 * string arguments and passes on the detail type unchanged. buildNavDirections uses the
 * claims-browser directions class, so the next screen is that graph's FHIR source data
 * destination. Each getter creates its own navArgs delegate.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class ClaimsBrowserResourceDetailFragment : ResourceDetailFragment2() {

    override val recordIdentifier: Identifier<EncryptedFHIRRRecord> get() {
        val args: ClaimsBrowserResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    override val userIdentifier: Identifier<User> get() {
        val args: ClaimsBrowserResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    /**
     * ResourceDetailFragmentClaimsBrowserDirections supplies the action. Both ids go out through
     * toString, the string form these getters read back.
     */
    override fun buildNavDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        isUnreadable: Boolean
    ): NavDirections = ResourceDetailFragmentClaimsBrowserDirections.actionResourceDetailDestToClaimsBrowserFhirSourceDataDest(
        recordId.toString(),
        userId.toString(),
        isUnreadable
    )

    override val detailType: ResourceDetailType get() {
        val args: ClaimsBrowserResourceDetailFragmentArgs by navArgs()
        return args.resourceDetailType
    }
}
