/*
 * Returns the status enum of the Immunization stored in resource; an unset or non-Immunization
 * resource makes invoking throw.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.Immunization

internal class EnteredInErrorImmunizationStatus: () -> Immunization.ImmunizationStatus? {
    lateinit var resource: BaseResource
    override operator fun invoke(): Immunization.ImmunizationStatus? {
        return (resource as Immunization).status
    }
}
