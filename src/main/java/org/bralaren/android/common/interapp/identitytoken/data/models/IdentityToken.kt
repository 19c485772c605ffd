/*
 * Rebuilds the contents of an identity token on the receiving side. fromJwt parses the serialized
 * JWT, pulls the two string claims written by getMyIdentityToken, and passes them to
 * fromJsonStrings. fromJsonStrings decodes the attestation JSON with Moshi and the public key JSON
 * as a Tink keyset. An absent claim or a failed decode surfaces as an exception, so a returned
 * IdentityToken always carries both parts.
 */
package org.bralaren.android.common.interapp.identitytoken.data.models

import com.nimbusds.jwt.SignedJWT
import com.squareup.moshi.Moshi
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.JsonKeysetReader
import com.google.crypto.tink.KeysetHandle

data class IdentityToken(
    val attestationResult: AttestationResult,
    val publicKeysetHandle: KeysetHandle
) {
    companion object {
        @Throws(Exception::class)
        fun fromJsonStrings(attestationResultJsonString: String, publicKeysetHandleJsonString: String): IdentityToken {
            val attestationResult = Moshi.Builder()
                .build()
                .adapter(AttestationResult::class.java)
                .fromJson(attestationResultJsonString) ?: throw Exception()

            // The key JSON is read as a cleartext Tink keyset, so it must be in Tink's JSON keyset
            // format.
            val publicKeysetHandle = CleartextKeysetHandle.read(
                JsonKeysetReader.withString(publicKeysetHandleJsonString)
            ) ?: throw Exception()

            return IdentityToken(attestationResult = attestationResult, publicKeysetHandle = publicKeysetHandle)
        }

        fun fromJwt(
            identityTokenJWT: String
        ): IdentityToken {
            val signedJwt =
                SignedJWT.parse(identityTokenJWT)

            val claims = signedJwt.jwtClaimsSet

            // getStringClaim gives null for an absent claim, and that null is turned into an
            // exception here, so both claims must be present.
            val attestationResultJson = claims.getStringClaim("attestation_result")
                ?: throw Exception()
            val publicKeyJson = claims.getStringClaim("public_key_json")
                ?: throw Exception()
            return fromJsonStrings(attestationResultJson, publicKeyJson)
        }
    }
}
