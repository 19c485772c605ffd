/*
 * Builds identity tokens for developer mode. A fixed attestation result with every check flag
 * false is serialized to JSON once per instance and cached. Each getMyIdentityToken call then puts
 * that JSON and the caller's public key JSON as string claims into an HS256-signed JWT that
 * expires one day later. IdentityToken.fromJwt reads this same token layout back.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource.developermode

import java.util.Date

import com.google.crypto.tink.subtle.Random
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.crypto.MACSigner
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import com.squareup.moshi.Moshi

import org.bralaren.android.common.interapp.identitytoken.data.datasource.MyIdentityTokenDataSource
import org.bralaren.android.common.interapp.identitytoken.data.models.AttestationResult

class DeveloperMyIdentityTokenDataSource : MyIdentityTokenDataSource {

    // Serialized attestation result, built once on first use
    private var cachedAttestationResultJson: String? = null

    // Fixed app identity reported in developer mode
    private var appId: String = "org.example.devapp"
    private var appVersion: String = "1.0.0"
    private var appBuild: String = "420420420"

    override suspend fun getMyIdentityToken(publicKeyJson:String): String {
        val attestationResultJson = getAttestationResultJson()
        // A fresh 32-byte (256-bit) random key is made on every call; MACSigner needs a secret of
        // at least 256 bits for HS256, and the key is not kept after signing.
        val nonce = Random.randBytes(32)
        val signer = MACSigner(nonce)
        val header = JWSHeader(JWSAlgorithm.HS256)

        // Both claims hold JSON as plain strings, not as nested objects, which is why fromJwt
        // reads them back with getStringClaim.
        val jwtClaims: JWTClaimsSet = JWTClaimsSet.Builder()
            .expirationTime(expirationDate)
            .claim("attestation_result", attestationResultJson)
            .claim("public_key_json", publicKeyJson)
            .build()

        val signedJWT = SignedJWT(header, jwtClaims)
        signedJWT.sign(signer)
        return signedJWT.serialize()
    }

    private fun getAttestationResultJson(): String {
        // After the first call, the same serialized string is returned for the life of this
        // instance; nothing resets the cache.
        cachedAttestationResultJson?.let { return it }

        val jsonAdapter = Moshi.Builder()
            .build()
            .adapter(AttestationResult::class.java)

        val attestationResult = AttestationResult(
            appId = appId,
            appVersion = appVersion,
            appBuild = appBuild,
            registeredWithAAS = false,
            appDigestMatches = false,
            signingCertificateDigestMatches = false,
            passedBasicIntegrityChecks = false,
            passedCTSProfileChecks = false
        )

        val attestationResultJson = jsonAdapter.toJson(attestationResult) ?: throw Exception()
        cachedAttestationResultJson = attestationResultJson
        return attestationResultJson
    }

    private val expirationDate: Date
        get() {
            val expirationDate = Date()
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day; this Int product fits below
            // Int.MAX_VALUE before it is added to the Long time.
            return Date(expirationDate.getTime() + (24 * 60 * 60 * 1000))
        }
}
