/*
 * Checks a SMART Health Card's compact JWS against an ES256 signing key published by the issuer
 * named in the payload. Keys are looked up by issuer, key ID and algorithm in a 32-entry cache. On
 * a miss, the issuer's JWK set comes from the static map if it has that issuer, and otherwise from
 * the issuer's well-known jwks.json over HTTP on the IO dispatcher. A key must pass the algorithm,
 * use and thumbprint checks before the signature is verified, and fetch or parse failures become
 * VerifiableCredentialException subtypes.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials.verifier

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import com.nimbusds.jose.Algorithm
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.crypto.ECDSAVerifier

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.jwk.JWKSet
import com.nimbusds.jose.jwk.KeyUse

import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.common.util.LRUCache
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException

import timber.log.Timber

import java.text.ParseException

/**
 * staticKeysets maps an exact issuer string to a JWK set JSON document. When
 * ignoreVerificationErrors is true, failures inside verifySMARTHealthCard are logged and
 * swallowed.
 */
class SMARTHealthCardVerifier(
    private val ioDispatcher: CoroutineDispatcher,
    private val httpService: HTTPService,
    private val staticKeysets: Map<String, String>? = null,
    private val ignoreVerificationErrors: Boolean = false,
) : VerifiableCredentialVerifier {

    companion object {
        private val SupportedAlgorithm = JWSAlgorithm.ES256

        private val SupportedUsage = KeyUse.SIGNATURE
    }

    /**
     * Shared by every call on this instance. resolveKey only stores a key after its algorithm and
     * use checks pass, so a cache hit skips those checks safely by construction.
     */
    private val keyCache = LRUCache<JWK>(32)

    // Cache key in the form "iss;kid;alg"
    private fun cacheKey(iss: String, kid: String, alg: Algorithm) =
        "$iss;$kid;${alg.name}"

    /**
     * The type error is thrown outside verifySMARTHealthCard, so ignoreVerificationErrors never
     * suppresses it.
     */
    override suspend fun verify(vc: VerifiableCredential) {
        if (vc is SMARTHealthCardVerifiableCredential) {
            verifySMARTHealthCard(vc)
        } else throw VerifiableCredentialException.InvalidVerifiableCredentialType("Cannot handle VC of type ${vc::class.java.simpleName}")

    }

    suspend fun fetchJWKS(iss: String): JWKSet {
        // An issuer ending in a slash gets only the suffix appended, so "X" and "X/" both give one
        // slash before .well-known.
        val url =
                if (iss.endsWith("/")) iss + ".well-known/jwks.json"
                else "$iss/.well-known/jwks.json"
        // loadKeySet maps both a ParseException and HTTPServiceException.SerializationError to
        // MalformedKeyset.
        return httpService.getString(url) { s -> JWKSet.parse(s) }

    }

    suspend fun internalVerifySMARTHealthCard(vc: SMARTHealthCardVerifiableCredential) {

        // A malformed JWT throws ParseException here, and it propagates unmapped to
        // verifySMARTHealthCard.
        val signed = JWSObject.parse(vc.jwt)
        val header = signed.header


        val payload = SMARTHealthCardVerifiableCredential.decodePayload(vc.jwt)

        // iss is read from the decoded payload, not the header. A payload that is not a JSON
        // object, or an iss that is not a primitive, throws from the kotlinx accessors rather than
        // giving InvalidVerifiableCredential.
        val iss = Json.parseToJsonElement(payload).jsonObject.get("iss")?.jsonPrimitive?.content
            ?: throw VerifiableCredentialException.InvalidVerifiableCredential("Issuer is missing")
        val kid = header.keyID
            ?: throw VerifiableCredentialException.InvalidVerifiableCredential("Key ID is missing")
        // Always asks for ES256 with signature use, whatever alg the JWS header declares.
        val key = resolveKey(
            iss = iss,
            kid = kid,
            alg = SupportedAlgorithm,
            keyUse = SupportedUsage
        )

        if (key is ECKey) {

            // computeThumbprint uses SHA-256 by default and encodes it as base64url text. The kid
            // must equal that string exactly, which ties the kid to the key material.
            val ecKey = key.toECKey()
            // Sanity check: the key's thumbprint must equal the kid
            if (kid != ecKey.computeThumbprint().toString())
                throw VerifiableCredentialException.InvalidVerifiableCredential("The thumbprint does not match kid")

            val verifier = ECDSAVerifier(
                ecKey,
            )
            try {
                Timber.d("Check signature internalVerifySMARTHealthCard $vc")
                // verify returns false for a wrong signature. A JOSEException, for example from an
                // unsupported header algorithm, is wrapped below as the same failure type.
                if (!signed.verify(verifier)) {
                    throw VerifiableCredentialException.SignatureValidationFailed("The VC signature is invalid")
                }
            } catch (e: JOSEException) {
                throw VerifiableCredentialException.SignatureValidationFailed(
                    "The VC signature is invalid: JOSEException",
                    e
                )
            }
        } else
        throw VerifiableCredentialException.CannotPerformVerification.InvalidKeyType("Key $kid is not an ECKey")

    }



    suspend fun loadKeySet(issuer: String): JWKSet {
        // A static entry for the issuer takes priority, and in that case no network request is
        // made.
        val jwkSetString = staticKeysets?.get(issuer)
        if (jwkSetString == null)
            // Only the HTTP path is moved to ioDispatcher. Each HTTP failure type is mapped to a
            // CannotPerformVerification subtype.
            return withContext(ioDispatcher) {
                try {
                    fetchJWKS(issuer)
                }  catch (e: HTTPServiceException.ConnectionError){
                    throw VerifiableCredentialException.CannotPerformVerification.ConnectionError("An exception occurred while fetching the JWKSet", e)
                }
                catch (e: HTTPServiceException.UnknownHostError){
                    throw VerifiableCredentialException.CannotPerformVerification.NoConnectivityError("An exception occurred while fetching the JWKSet", e)
                }
                catch (e: HTTPServiceException.TimeoutException){
                    throw VerifiableCredentialException.CannotPerformVerification.ConnectionError("An Timeout exception occurred while fetching the JWKSet", e)
                }
                catch (e: HTTPServiceException.SerializationError){
                    throw VerifiableCredentialException.CannotPerformVerification.MalformedKeyset("The JWKSet document is invalid", e)
                }
                catch (e: HTTPServiceException.UnsuccessfulRequest){
                    throw VerifiableCredentialException.CannotPerformVerification.RequestError("An exception occurred while fetching the JWKSet", e)
                }
                catch (e: HTTPServiceException.EmptyResponse){
                    throw VerifiableCredentialException.CannotPerformVerification.MalformedKeyset("The JWKSet document is invalid", e)
                }
                catch (e: HTTPServiceException.OtherError){
                    throw VerifiableCredentialException.CannotPerformVerification.OtherError("An exception occurred while fetching the JWKSet", e)
                }
                catch (e: ParseException) {
                    throw VerifiableCredentialException.CannotPerformVerification.MalformedKeyset("The JWKSet document is invalid", e)
                }
                catch (e: Exception) {
                    throw VerifiableCredentialException.CannotPerformVerification.OtherError("The JWKSet document is invalid", e)
                }
            }
        else {
            // Runs on the caller's dispatcher, and only a ParseException is mapped here.
            try {
                return JWKSet.parse(jwkSetString)
            } catch (e: ParseException) {
                throw VerifiableCredentialException.CannotPerformVerification.MalformedKeyset("The JWKSet document is invalid", e)
            }
        }

    }

    suspend fun resolveKey(
        iss: String, kid: String, alg: Algorithm,
        keyUse: KeyUse
    ): JWK {
        val keyCacheKey = cacheKey(iss, kid, alg)

        // A hit returns immediately, so neither the keyset load nor the checks below repeat.
        keyCache.get(keyCacheKey)?.let { return it }
        val keyset = loadKeySet(iss)
        val resolvedKey = keyset.getKeyByKeyId(kid)
            ?: throw VerifiableCredentialException.CannotPerformVerification.KeyMissing("Key $kid is not in keyset")
        // A key whose alg is absent (null) fails this check too, so keysets must declare alg
        // explicitly.
        if (resolvedKey.algorithm != alg) {
            throw VerifiableCredentialException.CannotPerformVerification.InvalidKeyType(
                "Key $kid does not support ${alg.name}"
            )
        }
        // Checking that the key use is exactly what's expected
        if (resolvedKey.keyUse != keyUse) {
            throw VerifiableCredentialException.CannotPerformVerification.InvalidKeyType(
                "Key $kid does not support ${keyUse.value}"
            )
        }
        keyCache.put(keyCacheKey, resolvedKey)
        return resolvedKey
    }


    suspend fun verifySMARTHealthCard(vc: SMARTHealthCardVerifiableCredential) {
        try {
            internalVerifySMARTHealthCard(vc)
        } catch (e: Throwable) {
            // With the flag set, every failure, including bad signatures and missing keys, ends
            // here and verify returns normally as if it succeeded.
            if (!ignoreVerificationErrors) throw e
            Timber.w(e, "Ignoring verification error")
        }
    }


}
