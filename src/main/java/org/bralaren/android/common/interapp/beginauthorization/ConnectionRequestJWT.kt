/*
 * Verifies a signed connection request JWT against the master public keyset and unpacks its nonce
 * plus two connection keysets, one for signing and one for encryption. The signature is checked
 * first, then verifyClaims runs on the issuer and audience, and only then are the claims read. Any
 * absent claim throws BadRequest.
 */
package org.bralaren.android.common.interapp.beginauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT
import java.text.ParseException
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims
import org.bralaren.android.common.util.CryptoHelpers

data class ConnectionRequestJWT(
    val nonce: String,
    val connectionPublicSigningKeysetHandle: KeysetHandle,
    val connectionPublicEncryptionKeysetHandle: KeysetHandle
) {
    companion object {
        @Throws(
            ParseException::class,
            InterappException.BadRequest::class,
            InterappException.InvalidJWTClaim::class,
            InterappException.InvalidJWTSignature::class
        )
        fun parseConnectionRequest(
            jwt: String,
            issuer: String,
            audience: String,
            masterPublicKeysetHandle: KeysetHandle
        ): ConnectionRequestJWT {
            val verifier = TinkECDSAP256JWTVerifier(masterPublicKeysetHandle)
            // A malformed token fails here with ParseException before any key is used.
            val signedJWT = SignedJWT.parse(jwt)
            if (!signedJWT.verify(verifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            // verify claims
            signedJWT.verifyClaims(issuer, audience, false)

            val nonce = signedJWT.jwtClaimsSet.getStringClaim("nonce") ?: throw InterappException.BadRequest()

            // The two keys arrive as JSON keyset strings in separate claims and are read
            // independently, so a request missing either one is rejected even if the other is
            // present.
            val connectionSigningKeysetHandle = signedJWT.jwtClaimsSet
                .getStringClaim("connection_signing_key")
                ?.let { CryptoHelpers.readJsonKeysetHandle(it)}
                ?: throw InterappException.BadRequest()

            val connectionEncryptionKeysetHandle = signedJWT.jwtClaimsSet
                .getStringClaim("connection_encryption_key")
                ?.let { CryptoHelpers.readJsonKeysetHandle(it) }
                ?: throw InterappException.BadRequest()
            return ConnectionRequestJWT(nonce, connectionSigningKeysetHandle, connectionEncryptionKeysetHandle)
        }
    }
}
