/*
 * Invoking yields the status enum of the Procedure in resource, which must be set first and hold a
 * Procedure.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Procedure

internal class EnteredInErrorProcedureStatus: () -> Procedure.ProcedureStatus? {
    lateinit var resource: BaseResource
    override operator fun invoke(): Procedure.ProcedureStatus? {
        return (resource as Procedure).status
    }
}
