package org.bralaren.android.phr.ui.resource

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

class AccountSummaryResourceDetailFragment : RecordDetailFragment() {

    override fun getRecordIdentifier(): Identifier<EncryptedFHIRRRecord> {
        val args: AccountSummaryResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    override fun getUserIdentifier(): Identifier<User> {
        val args: AccountSummaryResourceDetailFragmentArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    /**
     * Identifiers are turned back into strings so the self-action carries the same arguments that
     * getRecordIdentifier and getUserIdentifier parse.
     */
    override fun buildNavDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        isUnreadable: Boolean
    ): NavDirections = ResourceDetailDirections.actionSelf(
        recordId.toString(),
        userId.toString(),
        isUnreadable
    )

    /**
     * Fixed value: this entry point never passes a detail type, unlike the browse-records screen.
     */
    override fun getDetailType(): ResourceDetailType =
        ResourceDetailType.READABLE
}
