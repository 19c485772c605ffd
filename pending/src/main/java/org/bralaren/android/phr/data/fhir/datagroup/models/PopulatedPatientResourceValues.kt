/*
 * Patient values read from a FHIR resource, with a required name and an optional date of birth.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.annotation.Keep
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.fhir.util.patientDob
import org.bralaren.android.phr.data.fhir.util.patientName
import java.time.LocalDate

@Keep
data class PopulatedPatientResourceValues(override val name: String,
                                          override val dob: LocalDate?): PatientResourceValues() {

    companion object {
        /**
         * Returns null rather than an instance when patientName gives null, because name is
         * non-null here. A resource with a name but no birth date yields an instance whose dob is
         * null.
         */
        fun fromResource(resource: IBaseResource): PatientResourceValues? {
            val name = resource.patientName()
            if(name != null) {
                return PopulatedPatientResourceValues(name, resource.patientDob())
            }

            return null
        }
    }
}
