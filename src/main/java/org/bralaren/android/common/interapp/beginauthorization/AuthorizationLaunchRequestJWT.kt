/*
 * Builds and checks a signed JWT that carries one authorization launch request identifier.
 * createSignedJwt puts the issuer, audience, expiration and identifier into a claims set and signs
 * it with a private keyset. parseSignedJwt reverses this with the public keyset: it checks the
 * signature, then the issuer, then the audience, and only then reads the identifier back.
 */
package org.bralaren.android.common.interapp.beginauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import java.util.Date
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.algorithm

data class AuthorizationLaunchRequestJWT(
    val authorizationLaunchRequestIdentifier: String
) {
    fun createSignedJwt(
        issuer: String,
        audience: String,
        expiration: Date,
        masterPrivateKeysetHandle: KeysetHandle
    ): String {
        val header = JWSHeader(algorithm)
        val signer = TinkECDSAP256JWTSigner(masterPrivateKeysetHandle)
        val claimsSet = JWTClaimsSet.Builder()
            .issuer(issuer)
            .audience(audience)
            .expirationTime(expiration)
            .claim("auth_launch_request_identifier", authorizationLaunchRequestIdentifier)
            .build()

        val jwt = SignedJWT(header, claimsSet)
        // Signing must come before serialize, which fails on an unsigned JWT.
        jwt.sign(signer)

        return jwt.serialize()
    }

    companion object {
        fun parseSignedJwt(
            jwt: String,
            issuer: String,
            audience: String,
            masterPublicKeysetHandle: KeysetHandle
        ): AuthorizationLaunchRequestJWT {
            val verifier = TinkECDSAP256JWTVerifier(masterPublicKeysetHandle)
            val signedJWT = SignedJWT.parse(jwt)
            // The signature is checked before any claim is read, so claims from an unverified
            // token never reach the checks below.
            if (!signedJWT.verify(verifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            // verify claims
            if (signedJWT.jwtClaimsSet.issuer != issuer) {
                throw InterappException.InvalidJWTClaim("Invalid issuer claim")
            }

            // The audience claim is a list, so a token naming several audiences passes if any one
            // of them equals the expected value.
            if (!signedJWT.jwtClaimsSet.audience.contains(audience)) {
                throw InterappException.InvalidJWTClaim("Invalid audience claim")
            }

            // A missing identifier claim is reported as BadRequest, not as a claim error.
            return signedJWT.jwtClaimsSet.getStringClaim("auth_launch_request_identifier")?.let {
                AuthorizationLaunchRequestJWT(it)
            } ?: throw InterappException.BadRequest()
        }
    }
}
