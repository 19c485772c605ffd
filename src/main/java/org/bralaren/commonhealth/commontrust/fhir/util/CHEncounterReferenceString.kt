/*
 * Returns the reference string of the optional Reference, or null when reference itself is null.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.Reference

internal class CHEncounterReferenceString: () -> String? {
    var reference: Reference? = null
    
    override operator fun invoke(): String? {
        return reference?.reference
    }
}
