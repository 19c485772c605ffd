/*
 * Returns the lot number string of the assigned Immunization; immunization must be set before
 * invoking.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.Immunization

internal class SummarySubtitleImmunization: () -> String? {
    lateinit var immunization: Immunization
    
    override operator fun invoke(): String? {
        return immunization.lotNumber
    }
}
