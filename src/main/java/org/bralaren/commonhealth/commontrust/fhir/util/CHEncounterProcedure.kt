/*
 * Returns the encounter Reference of the Procedure in resource; resource must be assigned before
 * invoking and must be a Procedure.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Procedure
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterProcedure: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as Procedure).encounter
    }
}
