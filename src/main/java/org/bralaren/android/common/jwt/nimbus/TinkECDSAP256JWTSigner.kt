package org.bralaren.android.common.jwt.nimbus

import java.security.GeneralSecurityException

import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.PublicKeySign
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSSigner
import com.nimbusds.jose.crypto.impl.AlgorithmSupportMessage
import com.nimbusds.jose.jca.JCAContext
import com.nimbusds.jose.util.Base64URL

internal class TinkECDSAP256JWTSigner(
    private val privateKeysetHandle: KeysetHandle,
) : JWSSigner {
    /**
     * The header algorithm must be in supportedJWSAlgorithms() before the keyset is used; otherwise this throws without
     * signing.
     */
    override fun sign(header: JWSHeader, signingInput: ByteArray): Base64URL {
        val algorithm = header.algorithm
        if (!supportedJWSAlgorithms().contains(algorithm)) {
            throw JOSEException(
                AlgorithmSupportMessage.unsupportedJWSAlgorithm(
                    algorithm,
                    supportedJWSAlgorithms()
                )
            )
        }

        // Keyset and primitive failures are both rethrown as JOSEException with the original message and
        // cause, so callers handle one exception type.
        try {
            val primitive = privateKeysetHandle.getPrimitive(PublicKeySign::class.java)

            return Base64URL.encode(primitive.sign(signingInput))
        } catch (e: GeneralSecurityException) {
            throw JOSEException(e.message, e)
        } catch (e: IllegalStateException) {
            throw JOSEException(e.message, e)
        }
    }

    override fun supportedJWSAlgorithms(): Set<JWSAlgorithm> {
        return setOf(algorithm)
    }

    override fun getJCAContext(): JCAContext = JCAContext()
}
