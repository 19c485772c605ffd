/*
 * Returns the encounter Reference of the Observation stored in resource; assign resource before
 * invoking, since it is lateinit.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Observation
import org.hl7.fhir.r4.model.Reference

internal class CHEncounterObservation: () -> Reference? {
    lateinit var resource: BaseResource
    
    override operator fun invoke(): Reference? {
        return (resource as Observation).encounter
    }
}
