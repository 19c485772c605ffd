/*
 * Holds one fetched page: each resource paired with its record type, plus a nullable next-page
 * URL.
 */
package org.bralaren.android.phr.data.fhir.fetch

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType

data class FHIRPageResponse(
    val resourcesWithRecordTypes: List<Pair<IBaseResource, FHIRRecordType>>,
    val nextPageUrl: String?
)
