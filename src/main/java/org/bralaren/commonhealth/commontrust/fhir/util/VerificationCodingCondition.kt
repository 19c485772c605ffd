/*
 * Returns codingFirstRep of the Condition verificationStatus, and null only when
 * verificationStatus is null; resource must be set first.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Coding
import org.hl7.fhir.r4.model.Condition

internal class VerificationCodingCondition: () -> Coding? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Coding? {
        return (resource as Condition).verificationStatus?.codingFirstRep
    }
}
