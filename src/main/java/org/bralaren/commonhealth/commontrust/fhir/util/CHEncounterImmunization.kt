/*
 * Returns the encounter Reference of the Immunization in resource; an unset or non-Immunization
 * resource makes the call throw.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterImmunization: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as Immunization).encounter
    }
}
