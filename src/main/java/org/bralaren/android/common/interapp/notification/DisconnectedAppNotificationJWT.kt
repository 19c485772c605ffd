package org.bralaren.android.common.interapp.notification

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.algorithm

/**
 * Create notifications that disconnected apps can consume.
 *
 * To use this notification JWT, create an instance and call the [sign] function to create a signed
 * JWT string carrying the code of the [InterappNotificationType] and the occurrence time.
 */
class DisconnectedAppNotificationJWT(
    val occuredAtMillisSinceEpoch: Long,
    val type: InterappNotificationType
) {
    /**
     * signingKey must be a private keyset usable by the ECDSA P-256 signer.
     */
    fun sign(issuer: String, audience: String, signingKey: KeysetHandle): String {
        val jwsAlgorithm = algorithm
        val header = JWSHeader(jwsAlgorithm)
        val signer = TinkECDSAP256JWTSigner(signingKey)

        // Unlike the connected variant, the type code is sent in clear as a string, e.g. "3", not
        // encrypted.
        val jwtClaims =
            JWTClaimsSet.Builder()
                .issuer(issuer)
                .audience(audience)
                .claim(notificationTypeKey, type.code.toString())
                .claim(epochTimeMillisKey, occuredAtMillisSinceEpoch)
                .build()

        val jwt = SignedJWT(header, jwtClaims)
        jwt.sign(signer)
        return jwt.serialize()
    }

    companion object {
        /**
         * Claim names match those in ConnectedInterappNotificationJWT.
         */
        private const val notificationTypeKey = "notificationType"
        private const val epochTimeMillisKey = "epochTimeMillis"
    }
}
