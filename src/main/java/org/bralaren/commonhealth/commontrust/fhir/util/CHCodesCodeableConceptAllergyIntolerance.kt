/*
 * Zero-argument function returning the code concept of the AllergyIntolerance held in resource;
 * set resource first, since any other type fails the cast.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept

internal class CHCodesCodeableConceptAllergyIntolerance: () -> CodeableConcept? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): CodeableConcept? {
        return (resource as AllergyIntolerance).code
    }
}
