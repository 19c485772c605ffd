/*
 * Title and subtitle pair that Moshi serializes through a generated adapter.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FHIRResourceSummary(
    val summaryTitle: String,
    val summarySubtitle: String
)
