/*
 * Yields the encounter Reference of the MedicationRequest held in resource; resource is lateinit,
 * so set it before invoking.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.MedicationRequest
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterMedicationRequest: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as MedicationRequest).encounter
    }
}
