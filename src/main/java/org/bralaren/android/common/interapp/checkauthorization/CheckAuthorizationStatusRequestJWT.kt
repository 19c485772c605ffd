/*
 * Verifies a check-authorization-status request token and yields the ScopeRequest inside it. build
 * runs in a fixed order: parse, check the signature against the connection's public keyset, check
 * issuer and audience, then base64-decode and decrypt requested_scope and parse the JSON.
 */
package org.bralaren.android.common.interapp.checkauthorization

import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims

/**
 * The scope a connected app asks about. Like DataQueryJWT, the token is signed with the
 * connection's public signing keyset and its "requested_scope" claim is encrypted with the
 * connection encryption keyset.
 */
class CheckAuthorizationStatusRequestJWT(val scopeRequest: ScopeRequest) {
    companion object {
        fun build(
            jwt: String,
            issuer: String,
            audience: String,
            connectionPublicKeysetHandle: KeysetHandle,
            connectionEncryptionKeysetHandle: KeysetHandle
        ): CheckAuthorizationStatusRequestJWT {
            val signedJWT = SignedJWT.parse(jwt)
            // No claim is read until the signature holds, and a failed check throws
            // InvalidJWTSignature. A malformed token has already failed in SignedJWT.parse with
            // its ParseException.
            if (!signedJWT.verify(TinkECDSAP256JWTVerifier(connectionPublicKeysetHandle))) {
                throw InterappException.InvalidJWTSignature()
            }
            signedJWT.verifyClaims(issuer, audience, false)

            val encryptedScope = signedJWT.jwtClaimsSet.getStringClaim("requested_scope")
                ?: throw InterappException.BadRequest()
            // Decryption passes null context info, so it succeeds only for a ciphertext made with
            // matching context. The plaintext is read as UTF-8 JSON.
            val scopeJson = String(
                connectionEncryptionKeysetHandle
                    .getPrimitive(HybridDecrypt::class.java)
                    .decrypt(Base64.decode(encryptedScope), null),
                Charsets.UTF_8
            )
            // A scope that does not parse throws BadRequest, the same as a missing claim.
            val scopeRequest = ScopeRequest.fromJson(scopeJson) ?: throw InterappException.BadRequest()
            return CheckAuthorizationStatusRequestJWT(scopeRequest)
        }
    }
}
