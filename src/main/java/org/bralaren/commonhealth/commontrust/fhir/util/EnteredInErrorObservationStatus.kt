/*
 * Invoking returns the status enum of the Observation in resource; the lateinit resource must be
 * set first and be an Observation.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Observation

internal class EnteredInErrorObservationStatus: () -> Observation.ObservationStatus? {
    lateinit var resource: BaseResource
    override operator fun invoke(): Observation.ObservationStatus? {
        return (resource as Observation).status
    }
}
