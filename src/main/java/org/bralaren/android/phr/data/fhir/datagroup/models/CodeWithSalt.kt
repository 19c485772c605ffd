/*
 * A system and code pair kept together with a salt string.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodeWithSalt(
    val system: String,
    val code: String,
    val salt: String,
)
