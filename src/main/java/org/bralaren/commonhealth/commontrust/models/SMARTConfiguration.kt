/*
 * Describes a SMART configuration document decoded with kotlinx.serialization, with SerialName
 * mapping snake_case JSON keys to Kotlin properties.
 */
package org.bralaren.commonhealth.commontrust.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The authorization endpoint, token endpoint and capabilities have no default, so decoding fails
 * when any is absent; every other field becomes null when missing.
 */
@Serializable
data class SMARTConfiguration(
    @SerialName("authorization_endpoint")
    val authorizationEndpoint: String,
    @SerialName("token_endpoint")
    val tokenEndpoint: String,
    @SerialName("token_endpoint_auth_methods")
    val tokenEndpointAuthMethods: List<String>? = null,
    @SerialName("registration_endpoint")
    val registrationEndpoint: String? = null,
    @SerialName("scopes_supported")
    val scopesSupported: List<String>? = null,
    @SerialName("response_types_supported")
    val responseTypesSupported: List<String>? = null,
    @SerialName("management_endpoint")
    val managementEndpoint: String? = null,
    @SerialName("introspection_endpoint")
    val introspectionEndpoint: String? = null,
    @SerialName("revocation_endpoint")
    val revocationEndpoint: String? = null,
    @SerialName("capabilities")
    val capabilities: List<String>,
)
