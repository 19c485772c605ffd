/*
 * Returns the code concept of the DiagnosticReport held in resource; an unset resource or another
 * resource class makes the call throw.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.DiagnosticReport

internal class CHCodesCodeableConceptDiagnosticReport: () -> CodeableConcept? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): CodeableConcept? {
        return (resource as DiagnosticReport).code
    }
}
