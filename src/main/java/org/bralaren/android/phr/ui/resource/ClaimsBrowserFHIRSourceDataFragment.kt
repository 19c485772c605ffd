/*
 * Supplies the ResourceDetailFragment base class with a parsed record identifier and the
 * unreadable flag, both read from arguments of type ClaimsBrowserFhirSourceDataFragmentArgs.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

class ClaimsBrowserFHIRSourceDataFragment : ResourceDetailFragment() {

    override fun getRecordIdentifier(): Identifier<EncryptedFHIRRRecord> {
        val args: ClaimsBrowserFhirSourceDataFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    /**
     * A new delegate is created here too, so this call does not depend on the one made by
     * getRecordIdentifier.
     */
    override fun isUnreadable(): Boolean {
        val args: ClaimsBrowserFhirSourceDataFragmentArgs by navArgs()
        return args.isUnreadable
    }
}
