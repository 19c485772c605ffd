/*
 * Describes a SMART server configuration document as Moshi maps it, naming each JSON key. Only
 * authorizationEndpoint, tokenEndpoint and capabilities are non-null, so a document lacking any of
 * them cannot be read.
 */
package org.bralaren.android.phr.data.dataprovider

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SMARTConfiguration(
    @Json(name = "authorization_endpoint") val authorizationEndpoint: String,
    @Json(name = "token_endpoint") val tokenEndpoint: String,
    @Json(name = "token_endpoint_auth_methods") val tokenEndpointAuthMethods: List<String>?,
    @Json(name = "registration_endpoint") val registrationEndpoint: String?,
    @Json(name = "scopes_supported") val scopesSupported: List<String>?,
    @Json(name = "response_types_supported") val responseTypesSupported: List<String>?,
    @Json(name = "management_endpoint") val managementEndpoint: String?,
    @Json(name = "introspection_endpoint") val introspectionEndpoint: String?,
    @Json(name = "revocation_endpoint") val revocationEndpoint: String?,
    val capabilities: List<String>,
)
