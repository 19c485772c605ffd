/*
 * Gives the ResourceDetailFragment base class the record identifier and unreadable flag it asks
 * for. Both come from this destination's navigation arguments, and the string record id is turned
 * into a typed Identifier by Identifier.parse.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

class AccountSummaryFHIRSourceDataFragment : ResourceDetailFragment() {

    override fun getRecordIdentifier(): Identifier<EncryptedFHIRRRecord> {
        // The delegate is declared inside the method, so every call reads the fragment's arguments
        // again.
        val args: AccountSummaryFHIRSourceDataFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    override fun isUnreadable(): Boolean {
        val args: AccountSummaryFHIRSourceDataFragmentArgs by navArgs()
        return args.isUnreadable
    }
}
