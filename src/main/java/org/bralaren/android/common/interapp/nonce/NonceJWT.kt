/*
 * Wraps a nonce string in a signed JWT and reads it back. sign builds issuer, audience, nonce and
 * expiry claims, signs them with a TinkECDSAP256JWTSigner and serializes the result.
 * verifyAndParse reverses this in a fixed order: it parses the token, checks the signature, checks
 * the claims and then extracts the nonce. Both sides must use the same issuer and audience and a
 * matching private/public keyset pair.
 */
package org.bralaren.android.common.interapp.nonce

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

data class NonceJWT(val nonce: String) {

    fun sign(
        issuer: String,
        audience: String,
        expiresAt: Date,
        privateSigningKeysetHandle: KeysetHandle
    ): String {
        val claims =
            JWTClaimsSet.Builder()
                .issuer(issuer)
                .audience(audience)
                .claim("nonce", nonce)
                .expirationTime(expiresAt)
                .build()

        val header = JWSHeader(algorithm)
        val signer = TinkECDSAP256JWTSigner(privateSigningKeysetHandle)
        val jwt = SignedJWT(header, claims)
        // Signing must happen before serialize, because Nimbus refuses to serialize a SignedJWT
        // that has not been signed.
        jwt.sign(signer)
        return jwt.serialize()
    }

    companion object {
        fun verifyAndParse(
            jwt: String,
            issuer: String,
            audience: String,
            publicSigningKeysetHandle: KeysetHandle,
        ): NonceJWT {
            val jwtVerifier = TinkECDSAP256JWTVerifier(publicSigningKeysetHandle)
            // Malformed input makes Nimbus throw a ParseException here, not an InterappException.
            val jwt = SignedJWT.parse(jwt)
            // The signature is checked before any claim is read, so claims are only taken from a
            // token whose signature matched.
            if (!jwt.verify(jwtVerifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            // The issuer and audience must equal the passed values, and the expiry check uses the
            // expirationTime that sign set.
            jwt.verifyClaims(
                issuer = issuer,
                audience = audience,
                checkExpiration = true
            )

            val jwtClaimsSet = jwt.jwtClaimsSet
            // A token with a valid signature but no string nonce claim is reported as BadRequest,
            // not as a signature error.
            val nonce = jwtClaimsSet.getStringClaim("nonce") ?: throw InterappException.BadRequest()
            return NonceJWT(nonce = nonce)
        }
    }
}
