/*
 * Decodes the connection request JWT by checking it against the master public keyset, validating
 * issuer and audience, and then reading the nonce and two public keysets, one for signing and one
 * for encryption. Each missing claim, or keyset that decodes to null, ends in BadRequest.
 */
package org.bralaren.android.common.interapp.beginauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims
import org.bralaren.android.common.util.CryptoHelpers

class ConnectionRequestJWTDecoder {

    @Throws(
        InterappException.BadRequest::class,
        InterappException.InvalidJWTClaim::class,
        InterappException.InvalidJWTSignature::class
    )
    fun decodeConnectionRequest(jwt: String, issuer: String, audience: String, masterPublicKeysetHandle: KeysetHandle) : ConnectionRequestJWT {
        // This request is verified with the master keyset rather than a connection keyset, and the
        // connection keys are read from the token only after that check passes.
        val verifier = TinkECDSAP256JWTVerifier(masterPublicKeysetHandle)

        val signedJWT = SignedJWT.parse(jwt)

        if(!signedJWT.verify(verifier)) throw InterappException.InvalidJWTSignature()
        signedJWT.verifyClaims(issuer = issuer, audience = audience, checkExpiration = false)

        val nonce = signedJWT.jwtClaimsSet.getStringClaim("nonce")
            ?: throw InterappException.BadRequest("No nonce key")
        val connectionSigningKeysetString = signedJWT.jwtClaimsSet.getStringClaim("connection_signing_key")
            ?: throw InterappException.BadRequest("Unable to get public key from jwtClaimsSet")
        // A missing claim and a claim that decodes to null raise the same message, so the text
        // alone does not show which step failed.
        val connectionSigningKeyset = CryptoHelpers.readJsonKeysetHandle(connectionSigningKeysetString)
            ?: throw InterappException.BadRequest("Unable to get public key from jwtClaimsSet")
        val connectionEncryptionKeysetStringc = signedJWT.jwtClaimsSet.getStringClaim("connection_encryption_key")
            ?: throw InterappException.BadRequest("Unable to get public encryption key from jwtClaimsSet")
        val connectionEncryptionKeyset = CryptoHelpers.readJsonKeysetHandle(connectionEncryptionKeysetStringc)
            ?: throw InterappException.BadRequest("Unable to get public encryption key from jwtClaimsSet")

        return ConnectionRequestJWT(nonce, connectionPublicSigningKeysetHandle = connectionSigningKeyset, connectionPublicEncryptionKeysetHandle = connectionEncryptionKeyset)
    }
}
