/*
 * Holds one page of FHIR resources plus an optional URL for the following page.
 */
package org.bralaren.commonhealth.commontrust.fhir.service

import org.bralaren.commonhealth.commontrust.models.FHIRResource

data class FHIRPageResponse (
    val resourcesWithTypes: List<FHIRResource>,
    val nextPageUrl: String?
)
