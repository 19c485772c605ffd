/*
 * Holds a patient's name and optional date of birth, read from a FHIR resource.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.fhir.util.patientDOB
import org.bralaren.android.phr.data.fhir.util.patientName

import org.threeten.bp.LocalDate

data class PatientResourceValues(
    val name: String,
    val dob: LocalDate?
) {

    companion object {
        /**
         * Returns null when no name can be read. A missing birth date still yields a value, with
         * dob set to null.
         */
        fun fromResource(resource: IBaseResource): PatientResourceValues? {
            val patientName = resource.patientName ?: return null
            return PatientResourceValues(patientName, resource.patientDOB)
        }
    }
}
