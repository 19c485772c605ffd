/*
 * Returns the encounter Reference of the AllergyIntolerance in resource; resource must be set
 * before invoking and must be an AllergyIntolerance.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterAllergyIntolerance: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as AllergyIntolerance).encounter
    }
}
