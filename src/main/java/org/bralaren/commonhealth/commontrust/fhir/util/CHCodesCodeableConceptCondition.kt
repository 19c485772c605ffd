/*
 * Zero-argument function returning the code concept of the Condition in resource, which must be
 * set before invoking and must be a Condition.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Condition

internal class CHCodesCodeableConceptCondition: () -> CodeableConcept? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): CodeableConcept? {
        return (resource as Condition).code
    }
}
