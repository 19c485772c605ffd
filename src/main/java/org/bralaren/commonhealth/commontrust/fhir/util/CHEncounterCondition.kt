/*
 * Invoking yields the encounter Reference of the Condition held in resource, which must be
 * assigned first and be a Condition.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterCondition: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as Condition).encounter
    }
}
