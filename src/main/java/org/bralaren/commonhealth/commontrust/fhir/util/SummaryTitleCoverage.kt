/*
 * Returns the type concept of the assigned Coverage; coverage is lateinit, so assign it before
 * invoking this function.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coverage

internal class SummaryTitleCoverage: () -> CodeableConcept? {
    lateinit var coverage: Coverage
    
    override operator fun invoke(): CodeableConcept? {
        return coverage.type
    }
}
