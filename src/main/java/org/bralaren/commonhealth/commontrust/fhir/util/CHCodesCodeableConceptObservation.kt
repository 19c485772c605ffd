/*
 * Invoking returns the code concept of the Observation stored in resource, which must be assigned
 * first or the lateinit access throws.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Observation

internal class CHCodesCodeableConceptObservation: () -> CodeableConcept? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): CodeableConcept? {
        return (resource as Observation).code
    }
}
