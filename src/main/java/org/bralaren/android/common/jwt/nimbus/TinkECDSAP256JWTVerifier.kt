/*
 * Verifies TinkES256 JWS signatures with a Tink public keyset. It checks the header algorithm
 * first, then the header's critical parameters, then the signature against the signing input. An
 * unsupported algorithm throws JOSEException, while a rejected header or any Tink failure returns
 * false.
 */
package org.bralaren.android.common.jwt.nimbus

import java.security.GeneralSecurityException

import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.PublicKeyVerify
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSVerifier
import com.nimbusds.jose.crypto.impl.AlgorithmSupportMessage
import com.nimbusds.jose.crypto.impl.CriticalHeaderParamsDeferral
import com.nimbusds.jose.jca.JCAContext
import com.nimbusds.jose.util.Base64URL

internal class TinkECDSAP256JWTVerifier(
    private val publicKeysetHandle: KeysetHandle,
    private val acceptedAudiences: Set<String>? = null,
) : JWSVerifier {
    private val claimsVerifier = CriticalHeaderParamsDeferral()

    init {
        // The names in acceptedAudiences become the critical header parameters that headerPasses
        // tolerates in the header's crit list.
        claimsVerifier.deferredCriticalHeaderParams = acceptedAudiences
    }

    override fun supportedJWSAlgorithms(): Set<JWSAlgorithm> =
        setOf(algorithm)

    override fun getJCAContext(): JCAContext = JCAContext()

    override fun verify(header: JWSHeader, signingInput: ByteArray, signature: Base64URL): Boolean {
        val algorithm = header.algorithm
        // supportedJWSAlgorithms() returns the shared top-level algorithm; the local val only
        // shadows that name inside this method.
        if (!supportedJWSAlgorithms().contains(algorithm)) {
            throw JOSEException(
                AlgorithmSupportMessage.unsupportedJWSAlgorithm(
                    algorithm,
                    supportedJWSAlgorithms()
                )
            )
        }

        if (!claimsVerifier.headerPasses(header)) return false

        val signatureBytes = signature.decode()

        return try {
            val primitive = publicKeysetHandle.getPrimitive(PublicKeyVerify::class.java)
            // Tink's verify returns nothing and throws GeneralSecurityException on a mismatch, so
            // reaching the next line means the signature matched.
            primitive.verify(signatureBytes, signingInput)
            true
        } catch (e: GeneralSecurityException) {
            return false
        } catch (e: IllegalStateException) {
            return false
        }
    }
}
