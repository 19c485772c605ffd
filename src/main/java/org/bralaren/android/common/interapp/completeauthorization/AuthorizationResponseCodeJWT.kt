/*
 * Issues and checks a signed JWT that carries a single authorization response code identifier.
 * signJwt puts the issuer, audience, expiration and identifier into a claims set, signs it with a
 * Tink keyset through TinkECDSAP256JWTSigner and returns the compact serialized string. The
 * companion's parseJwt reverses this with the matching public keyset. A token from signJwt comes
 * back with the same identifier only when parseJwt gets the issuer and audience it was signed
 * with.
 */
package org.bralaren.android.common.interapp.completeauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import java.util.Date
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.algorithm
import org.bralaren.android.common.jwt.nimbus.verifyClaims

class AuthorizationResponseCodeJWT(
    val authorizationResponseCodeIdentifier: String
) {
    fun signJwt(
        issuer: String,
        audience: String,
        expiration: Date,
        masterPrivateKeysetHandle: KeysetHandle
    ): String {
        val jwsHeader = JWSHeader(algorithm)
        val signer = TinkECDSAP256JWTSigner(masterPrivateKeysetHandle)

        val claimsSet = JWTClaimsSet.Builder()
            .issuer(issuer)
            .audience(audience)
            .expirationTime(expiration)
            .claim(authResponseCodeIdentifierKey, authorizationResponseCodeIdentifier)
            .build()

        val signedJwt = SignedJWT(jwsHeader, claimsSet)
        // Signing must come before serialize, because Nimbus refuses to serialize an unsigned JWS
        // and throws IllegalStateException.
        signedJwt.sign(signer)
        return signedJwt.serialize()
    }

    companion object {
        private var authResponseCodeIdentifierKey = "auth_response_code_identifier"

        public fun parseJwt(
            jwt: String,
            issuer: String,
            audience: String,
            masterPublicKeysetHandle: KeysetHandle
        ): AuthorizationResponseCodeJWT {
            val verifier = TinkECDSAP256JWTVerifier(masterPublicKeysetHandle)
            val signedJwt = SignedJWT.parse(jwt)
            // The signature is checked before any claim is read, so unverified claims never reach
            // the caller. A failed check throws InvalidJWTSignature instead of returning.
            if (!signedJwt.verify(verifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            // The last argument is true here, while CompleteAuthorizationRequestJWT.parseJwt
            // passes false for the same parameter.
            signedJwt.verifyClaims(issuer, audience, true)
            // A missing identifier claim gives null and becomes BadRequest. A claim of a
            // non-string type makes getStringClaim throw ParseException instead.
            val arc = signedJwt.jwtClaimsSet.getStringClaim(authResponseCodeIdentifierKey)
                ?: throw InterappException.BadRequest()
            return AuthorizationResponseCodeJWT(arc)
        }
    }
}
