package org.bralaren.android.common.interapp.notification

import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import com.google.crypto.tink.subtle.Base64
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.algorithm

/**
 * Create notifications that connected on-device apps can consume.
 *
 * Call the [sign] function to create a signed JWT string. The notification [type] is encrypted
 * with the recipient's public key, using the occurrence time as context info; the occurrence time
 * and [connectionId] are carried as plain claims.
 */
class ConnectedInterappNotificationJWT(
    val occuredAtMillisSinceEpoch: Long,
    val type: InterappNotificationType,
    val connectionId: String
) {
    /**
     * Takes two keysets: the recipient's public encryption keyset and the sender's private signing
     * keyset.
     */
    fun sign(
        issuer: String,
        audience: String,
        encryptionPublicKey: KeysetHandle,
        signingPrivateKey: KeysetHandle
    ): String {

        val jwsAlgorithm = algorithm
        val header = JWSHeader(jwsAlgorithm)
        val signer = TinkECDSAP256JWTSigner(signingPrivateKey)
        // The type is hybrid-encrypted for the recipient with the occurrence time as context info,
        // so decryption needs the same timestamp.
        val aeadAlgorithm = encryptionPublicKey.getPrimitive(HybridEncrypt::class.java)
        // The time is bound as its decimal string, e.g. 42L becomes the bytes of "42".
        val aead =
            Base64.encode(
                aeadAlgorithm
                    .encrypt(type.toBytes(), occuredAtMillisSinceEpoch.toString().toByteArray())
            )

        // The time and connectionId are signed but readable; only the type is hidden.
        val jwtClaims =
            JWTClaimsSet.Builder()
                .issuer(issuer)
                .audience(audience)
                .claim(notificationTypeKey, aead)
                .claim(epochTimeMillisKey, occuredAtMillisSinceEpoch)
                .claim(connectionIdKey, connectionId)
                .build()

        val jwt = SignedJWT(header, jwtClaims)
        jwt.sign(signer)
        return jwt.serialize()
    }

    companion object {
        private const val notificationTypeKey = "notificationType"
        private const val epochTimeMillisKey = "epochTimeMillis"
        private const val connectionIdKey = "connectionId"
    }
}
