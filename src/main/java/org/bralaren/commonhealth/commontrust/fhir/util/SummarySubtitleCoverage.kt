/*
 * Returns the display text of the Coverage status enum, or null when status is null.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.Coverage

internal class SummarySubtitleCoverage: () -> String? {
    lateinit var coverage: Coverage
    
    override operator fun invoke(): String? {
        return coverage.status?.display
    }
}
