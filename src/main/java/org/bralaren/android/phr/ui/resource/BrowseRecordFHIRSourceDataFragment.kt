/*
 * Answers the two questions of the ResourceDetailFragment base class, which record to show and
 * whether it is unreadable, from this destination's navigation arguments. The record id string is
 * parsed into a typed Identifier.
 */
package org.bralaren.android.phr.ui.resource

import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

class BrowseRecordFHIRSourceDataFragment : ResourceDetailFragment() {

    override fun getRecordIdentifier(): Identifier<EncryptedFHIRRRecord> {
        val args: BrowseRecordFHIRSourceDataFragmentArgs by navArgs()
        return Identifier.parse(args.recordId)
    }

    /**
     * The flag is a plain Boolean argument and is returned as given.
     */
    override fun isUnreadable(): Boolean {
        val args: BrowseRecordFHIRSourceDataFragmentArgs by navArgs()
        return args.isUnreadable
    }
}
