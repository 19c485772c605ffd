/*
 * Pairs an encounter string with a salt, serialized to JSON through a generated Moshi adapter.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EncounterWithSalt(val encounter: String, val salt: String)
