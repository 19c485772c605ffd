/*
 * Holds one page of FHIR resources, each with its type name, plus an optional URL for the following page.
 */
package org.bralaren.commonhealth.commontrust.fhir.service

import org.hl7.fhir.instance.model.api.IBaseResource

data class FHIRPageResponse (
    val resourcesWithTypes: List<Pair<IBaseResource, String>>,
    val nextPageUrl: String?
)
