/*
 * Singleton PatientResourceValues whose name and dob are always null; @Keep stops shrinking tools
 * from stripping it.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.annotation.Keep
import java.time.LocalDate

@Keep
object EmptyPatientResourceValues: PatientResourceValues() {

    override val name: String?
        get() = null

    override val dob: LocalDate?
        get() = null

}
