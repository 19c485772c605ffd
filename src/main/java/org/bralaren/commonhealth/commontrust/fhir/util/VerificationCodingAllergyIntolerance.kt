/*
 * Returns codingFirstRep of the AllergyIntolerance verificationStatus, or null when that concept
 * is null; resource must be set first.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Coding

internal class VerificationCodingAllergyIntolerance: () -> Coding? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Coding? {
        return (resource as AllergyIntolerance).verificationStatus?.codingFirstRep
    }
}
