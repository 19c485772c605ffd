/*
 * Holds the registration block of a SIOP request: a required signing algorithm and client URI,
 * plus optional encryption algorithm and method strings that stay null when absent.
 */
package org.bralaren.commonhealth.verifiablecredentials.siop.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SIOPRequestRegistration(
    @Json(name = "id_token_signed_response_alg") val idTokenSignedResponseAlgorithm:String,
    @Json(name = "id_token_encrypted_response_alg") val idTokenEncryptedResponseAlgorithm:String?,
    @Json(name = "id_token_encrypted_response_enc") val idTokenEncryptedResponseEncryption:String?,
    @Json(name = "client_uri") val clientUri:String
)
