/*
 * Returns the status enum of the MedicationRequest held in resource; resource must be assigned
 * before invoking and must be a MedicationRequest.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.MedicationRequest

internal class EnteredInErrorMedicationRequestStatus: () -> MedicationRequest.MedicationRequestStatus? {
    lateinit var resource: BaseResource
    override operator fun invoke(): MedicationRequest.MedicationRequestStatus? {
        return (resource as MedicationRequest).status
    }
}
