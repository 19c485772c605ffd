/*
 * Invoking returns the encounter Reference of the DiagnosticReport held in resource; any other
 * resource class fails the cast and throws.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.DiagnosticReport
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterDiagnosticReport: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as DiagnosticReport).encounter
    }
}
