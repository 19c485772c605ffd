/*
 * Builds and signs the complete-authorization response token. signJwt serializes both public
 * keysets to strings through CryptoHelpers. It puts them in a claims set with the connection
 * token, issuer and audience, signs it with the master private keyset and returns the compact
 * serialized JWT. Unlike AuthorizationResponseCodeJWT.signJwt, it sets no expiration claim. The
 * claim names come from the companion object.
 */
package org.bralaren.android.common.interapp.completeauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.algorithm
import org.bralaren.android.common.util.CryptoHelpers

class CompleteAuthorizationResponseJWT(
    val connectionToken: String,
    val commonHealthConnectionPublicSigningKeysetHandle: KeysetHandle,
    val commonHealthConnectionPublicEncryptionKeysetHandle: KeysetHandle
) {
    fun signJwt(
        issuer: String,
        audience: String,
        masterPrivateKeysetHandle: KeysetHandle
    ): String {
        val jwsHeader = JWSHeader(algorithm)
        val signer = TinkECDSAP256JWTSigner(masterPrivateKeysetHandle)

        // Both keysets travel as string claims under separate names. Swapping the signing and
        // encryption constructor arguments would therefore swap them inside the token.
        val chpspkhString = CryptoHelpers.serializeKeysetHandleToString(commonHealthConnectionPublicSigningKeysetHandle)
        val chpepkhString = CryptoHelpers.serializeKeysetHandleToString(commonHealthConnectionPublicEncryptionKeysetHandle)

        val claimsSet = JWTClaimsSet.Builder()
            .issuer(issuer)
            .audience(audience)
            .claim(connectionTokenKey, connectionToken)
            .claim(signingKeysetHandleKey, chpspkhString)
            .claim(encryptionKeysetHandleKey, chpepkhString)
            .build()

        val signedJwt = SignedJWT(jwsHeader, claimsSet)
        // The token has to be signed before serialize is called, which refuses an unsigned JWS.
        signedJwt.sign(signer)
        return signedJwt.serialize()
    }

    companion object {
        private var connectionTokenKey = "connection_token"
        private var signingKeysetHandleKey = "common_health_connection_public_signing_keyset_handle"
        private var encryptionKeysetHandleKey = "common_health_connection_public_encryption_keyset_handle"
    }
}
