/*
 * Immutable model of a credential's context list, type list and subject map, carried as JSON
 * through Moshi.
 */
package org.bralaren.commonhealth.verifiablecredentials.healthwallet

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifiableCredentialJWTVC(
    @Json(name = "@context") val context:List<String>,
    val type:List<String>,
    val credentialSubject:Map<String,Any>
)
