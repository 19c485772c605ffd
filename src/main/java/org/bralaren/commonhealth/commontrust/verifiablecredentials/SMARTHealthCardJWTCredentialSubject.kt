/*
 * Holds the credential subject of a health card JWT: a FHIR version string and the bundle kept as
 * raw JSON.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SMARTHealthCardJWTCredentialSubject(
    val fhirVersion: String,
    val fhirBundle: JsonObject
)
