/*
 * Decodes the connection request JWT by checking it against the master public keyset, validating
 * issuer and audience, and then reading the nonce and two public keysets, one for signing and one
 * for encryption. Each missing claim, or keyset that decodes to null, ends in BadRequest.
 */
package org.bralaren.android.common.interapp.beginauthorization

import U1.p_2
import l3.f
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.validateClaims
import org.bralaren.android.common.util.CryptoHelpers

class ConnectionRequestJWTDecoder {

    @Throws(
        InterappException.BadRequest::class,
        InterappException.InvalidJWTClaim::class,
        InterappException.InvalidJWTSignature::class
    )
    fun decodeConnectionRequest(jwt: String, issuer: String, audience: String, masterPublicKeysetHandle: p_2) : ConnectionRequestJWT {
        // This request is verified with the master keyset rather than a connection keyset, and the
        // connection keys are read from the token only after that check passes.
        val verifier = TinkECDSAP256JWTVerifier(masterPublicKeysetHandle)

        val signedJWT = f.s(jwt)

        if(!signedJWT.r(verifier)) throw InterappException.InvalidJWTSignature()
        signedJWT.validateClaims(issuer = issuer, audience = audience, checkTime = false)

        val nonce = signedJWT.l().i("nonce")
            ?: throw InterappException.BadRequest("No nonce key")
        val connectionSigningKeysetString = signedJWT.l().i("connection_signing_key")
            ?: throw InterappException.BadRequest("Unable to get public key from jwtClaimsSet")
        // A missing claim and a claim that decodes to null raise the same message, so the text
        // alone does not show which step failed.
        val connectionSigningKeyset = CryptoHelpers.decodePublicKeyset(connectionSigningKeysetString)
            ?: throw InterappException.BadRequest("Unable to get public key from jwtClaimsSet")
        val connectionEncryptionKeysetStringc = signedJWT.l().i("connection_encryption_key")
            ?: throw InterappException.BadRequest("Unable to get public encryption key from jwtClaimsSet")
        val connectionEncryptionKeyset = CryptoHelpers.decodePublicKeyset(connectionEncryptionKeysetStringc)
            ?: throw InterappException.BadRequest("Unable to get public encryption key from jwtClaimsSet")

        return ConnectionRequestJWT(nonce, connectionSigningKey = connectionSigningKeyset, connectionEncryptionKey = connectionEncryptionKeyset)
    }
}
