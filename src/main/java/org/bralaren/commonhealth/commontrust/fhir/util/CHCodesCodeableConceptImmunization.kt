/*
 * Returns the vaccineCode of the Immunization in resource; resource must be set beforehand, and a
 * non-Immunization resource throws ClassCastException.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Immunization

internal class CHCodesCodeableConceptImmunization: () -> CodeableConcept? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): CodeableConcept? {
        return (resource as Immunization).vaccineCode
    }
}
