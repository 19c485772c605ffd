/*
 * Returns the status enum of the DiagnosticReport held in resource; resource must be assigned
 * beforehand and be a DiagnosticReport, or invoking throws.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.DiagnosticReport

internal class EnteredInErrorDiagnosticReportStatus: () -> DiagnosticReport.DiagnosticReportStatus? {
    lateinit var resource: BaseResource
    override operator fun invoke(): DiagnosticReport.DiagnosticReportStatus? {
        return (resource as DiagnosticReport).status
    }
}
