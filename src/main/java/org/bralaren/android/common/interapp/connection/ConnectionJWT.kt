/*
 * Issues and checks the connection token. createSignedJWT puts issuer, audience and the connection
 * identifier into a JWT signed with the master private keyset. fromJWT checks the signature
 * against the matching master public keyset, then the issuer and audience, and only then reads the
 * identifier back, so both sides need the same claim name and a matching key pair.
 */
package org.bralaren.android.common.interapp.connection

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.algorithm
import org.bralaren.android.common.jwt.nimbus.verifyClaims
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier

data class ConnectionJWT(
    val connectionIdentifier: String,
) {

    fun createSignedJWT(issuer: String, audience: String, masterPrivateKeysetHandle: KeysetHandle): String {
        return SignedJWT(
            JWSHeader(algorithm),
            JWTClaimsSet.Builder().apply {
                issuer(issuer)
                audience(audience)
                claim("connection_identifier", connectionIdentifier)
            }.build(),
        ).apply {
            // The token is signed before serialize() is called, since Nimbus will not serialize an
            // unsigned JWS.
            sign(TinkECDSAP256JWTSigner(masterPrivateKeysetHandle))
        }.serialize()
    }

    companion object {
        fun fromJWT(
            jwt: String,
            issuer: String,
            audience: String,
            masterPublicKeysetHandle: KeysetHandle,
        ): ConnectionJWT {
            try {
                val masterVerifier = TinkECDSAP256JWTVerifier(masterPublicKeysetHandle)
                val signedJWT = SignedJWT.parse(jwt)
                // The signature is checked before any claim is read, so claims from an unverified
                // token are never used.
                if (!signedJWT.verify(masterVerifier)) throw InterappException.InvalidJWTSignature()
                signedJWT.verifyClaims(
                    issuer = issuer,
                    audience = audience,
                    false,
                )
                return ConnectionJWT(
                    connectionIdentifier = signedJWT.getJWTClaimsSet().getStringClaim("connection_identifier") ?: throw InterappException.BadRequest()
                )
            } catch (e: InterappException.InvalidJWTSignature) {
                // Signature and claim failures both reach the caller as BadRequest; other
                // exceptions, such as a parse error from SignedJWT.parse, are not caught here.
                throw InterappException.BadRequest()
            } catch (e: InterappException.InvalidJWTClaim) {
                throw InterappException.BadRequest()
            }
        }
    }
}
