package org.bralaren.commonhealth.verifiablecredentials.healthwallet

import com.squareup.moshi.JsonClass

/**
 * Decoded JSON payload of a verifiable credential JWT.
 */
@JsonClass(generateAdapter = true)
data class VerifiableCredentialJWT(
    val iss: String?, // Issuer
    val sub: String?, // Subject
    val aud: String?, // Audience
    val exp: Long?,   // Expires
    val nbf: Long?,   // Not Before
    val iat: Long?,   // Issued at
    val jti: String?, // JWT ID
    val nonce: String?, // Nonce
    val vc: VerifiableCredentialJWTVC
)
