/*
 * Gives the ResourceDetailFragment base class its record identifier and unreadable flag. Both are
 * read from FhirSourceDataFragmentArgs, and the string record id is parsed into a typed
 * Identifier.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

class UpdatesFHIRSourceDataFragment : ResourceDetailFragment() {

    override fun getRecordIdentifier(): Identifier<EncryptedFHIRRRecord> {
        val args: FhirSourceDataFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    /**
     * Returned directly, with no conversion from the argument value.
     */
    override fun isUnreadable(): Boolean {
        val args: FhirSourceDataFragmentArgs by navArgs()
        return args.isUnreadable
    }
}
