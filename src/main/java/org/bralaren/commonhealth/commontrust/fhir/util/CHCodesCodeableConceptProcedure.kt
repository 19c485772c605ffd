/*
 * Zero-argument function yielding the code concept of the Procedure in resource; resource must be
 * assigned, and be a Procedure, before invoking.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Procedure

internal class CHCodesCodeableConceptProcedure: () -> CodeableConcept? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): CodeableConcept? {
        return (resource as Procedure).code
    }
}
