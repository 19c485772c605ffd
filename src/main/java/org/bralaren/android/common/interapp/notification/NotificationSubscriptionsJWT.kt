/*
 * Turns a signed token from another app into the set of notification types it subscribes to.
 * decodeJWT checks the signature against the given public keyset first, then the issuer and
 * audience claims, and only then reads the comma-separated subscriptions claim, mapping each
 * integer code through InterappNotificationType.fromCode.
 */
package org.bralaren.android.common.interapp.notification

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims

data class NotificationSubscriptionsJWT(val subscriptions: Set<InterappNotificationType>) {
    companion object {
        private var separator = ","
        fun decodeJWT(
            jwt: String,
            issuer: String,
            audience: String,
            publicSigningKeysetHandle: KeysetHandle
        ): NotificationSubscriptionsJWT {
            val verifier = TinkECDSAP256JWTVerifier(publicSigningKeysetHandle)
            val signedJWT = SignedJWT.parse(jwt)
            // A bad signature throws InvalidJWTSignature before any claim is read.
            if (!signedJWT.verify(verifier)) {
                throw InterappException.InvalidJWTSignature()
            }
            signedJWT.verifyClaims(
                issuer = issuer,
                audience = audience,
                checkExpiration = false
            )
            // For a claim of "1,x,1", "x" is dropped by toIntOrNull and both 1s collapse into one
            // set entry. A missing claim throws BadRequest.
            val subscriptions = signedJWT
                .jwtClaimsSet
                .getStringClaim("subscriptions")
                ?.split(separator)
                ?.mapNotNull { it.toIntOrNull()?.let { code -> InterappNotificationType.fromCode(code) } }
                ?.toSet()
                ?: throw InterappException.BadRequest()
            return NotificationSubscriptionsJWT(subscriptions)
        }
    }
}
