/*
 * Reads a complete-authorization request token without ever signing one. parseJwt checks the
 * signature against the connection's public keyset, then checks issuer and audience through
 * verifyClaims. It then copies the response_code and code_verifier string claims into a
 * CompleteAuthorizationRequestJWT.
 */
package org.bralaren.android.common.interapp.completeauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims

class CompleteAuthorizationRequestJWT(
    val responseCode: String,
    val codeVerifier: String
) {
    companion object {
        public fun parseJwt(
            jwt: String,
            issuer: String,
            audience: String,
            connectionPublicKeysetHandle: KeysetHandle
        ): CompleteAuthorizationRequestJWT {
            val verifier = TinkECDSAP256JWTVerifier(connectionPublicKeysetHandle)
            val signedJwt = SignedJWT.parse(jwt)
            // The signature is verified before the claims, so a token with a bad signature throws
            // InvalidJWTSignature and its claims are never read.
            if (!signedJwt.verify(verifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            signedJwt.verifyClaims(issuer, audience, false)

            // Both claims are required. If either one is absent, the call throws BadRequest and no
            // partial object is returned.
            val responseCode = signedJwt.jwtClaimsSet.getStringClaim("response_code") ?: throw InterappException.BadRequest()
            val codeVerifier = signedJwt.jwtClaimsSet.getStringClaim("code_verifier") ?: throw InterappException.BadRequest()

            return CompleteAuthorizationRequestJWT(responseCode, codeVerifier)
        }
    }
}
