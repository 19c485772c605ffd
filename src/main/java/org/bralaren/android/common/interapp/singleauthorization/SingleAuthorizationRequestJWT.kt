/*
 * Verifies and reads a signed single-authorization request JWT. fromJwt checks the ECDSA P-256
 * signature against the given public keyset and validates issuer and audience. It then requires
 * three string claims: a nonce, a comma-separated list of card type ids and a public encryption
 * keyset. Unrecognised card type ids are dropped, and CryptoHelpers turns the keyset string into a
 * KeysetHandle.
 */
package org.bralaren.android.common.interapp.singleauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT

import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.dataquery.cardtypes.InterappHealthCardType
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims
import org.bralaren.android.common.util.CryptoHelpers

import timber.log.Timber

data class SingleAuthorizationRequestJWT(
    val vcTypes: Set<InterappHealthCardType>,
    val nonce: String,
    val encryptionPublicKeysetHandle: KeysetHandle
) {
    companion object {
        @Throws(
            InterappException.BadRequest::class,
            InterappException.InvalidJWTClaim::class,
            InterappException.InvalidJWTSignature::class
        )
        fun fromJwt(
            jwt: String,
            issuer: String,
            audience: String,
            publicSigningKey: KeysetHandle
        ): SingleAuthorizationRequestJWT {
            val jwtVerifier = TinkECDSAP256JWTVerifier(publicSigningKey)
            // Malformed text makes SignedJWT.parse throw a ParseException before any check runs.
            val contentResponseJWT = SignedJWT.parse(jwt)

            // The signature is verified before any claim is read, so claims from an unverified
            // token are never used.
            if (!contentResponseJWT.verify(jwtVerifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            contentResponseJWT.verifyClaims(issuer, audience, false)

            // An absent claim gives null and becomes BadRequest; a claim of non-string type makes
            // getStringClaim throw ParseException instead.
            val nonce = contentResponseJWT.jwtClaimsSet.getStringClaim("nonce") ?: throw InterappException.BadRequest("No nonce")
            val requestedVcTypesString = contentResponseJWT.jwtClaimsSet.getStringClaim("requested_vc_types")
                ?: throw InterappException.BadRequest("Bad requested VC types")
            val encryptionPublicKeysetHandleString = contentResponseJWT
                .jwtClaimsSet
                .getStringClaim("encryption_public_keyset_handle") ?: throw InterappException.BadRequest("No encryption_public_keyset_handle claim")

            // Only ids that fromString recognises are kept, and duplicates collapse in toSet. Items
            // are not trimmed, so "a, b" passes " b" to fromString. A list with no recognised ids
            // yields an empty set rather than an error.
            val requestedVcTypes =
                requestedVcTypesString
                    .split(",")
                    .mapNotNull { InterappHealthCardType.fromString(it) }
                    .toSet()

            Timber.d("Create SingleAuthorizationRequestJWT vcTypes: $requestedVcTypes")

            return SingleAuthorizationRequestJWT(
                vcTypes = requestedVcTypes,
                nonce = nonce,
                encryptionPublicKeysetHandle = CryptoHelpers.readJsonKeysetHandle(encryptionPublicKeysetHandleString)
            )
        }
    }
}
