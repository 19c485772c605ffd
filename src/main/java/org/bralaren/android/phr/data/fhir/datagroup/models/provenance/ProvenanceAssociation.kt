/*
 * Shared view of a provenance link, either readable or unreadable; being sealed, its
 * implementations must sit in this module and package.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.provenance

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

sealed interface ProvenanceAssociation {

    val provenanceRecordIdentifier: Identifier<EncryptedFHIRRRecord>
    val isReadable: Boolean
}
