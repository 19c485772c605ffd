package org.bralaren.android.common.jwt.nimbus

import java.security.GeneralSecurityException

import o1.c.c.a.o
import o1.c.c.a.z
import o1.e.a.b0.c
import o1.e.a.f
import o1.e.a.p
import o1.e.a.t
import o1.e.a.y.f.n

internal class TinkECDSAP256JWTVerifier(
    private val publicKeysetHandle: o,
    private val acceptedAudiences: Set<String>? = null,
) : t {
    private val claimsVerifier = n()

    /**
     * Set once at construction; a null acceptedAudiences is passed through unchanged.
     */
    init {
        claimsVerifier.b(acceptedAudiences)
    }

    override fun b(): Set<o> =
        setOf(algorithm)

    override fun c(header: p, signingInput: ByteArray, signature: c): Boolean {
        val algorithm = header.p()
        if (!b().contains(algorithm)) {
            throw f(
                o1.e.a.y.f.f.e(
                    algorithm,
                    b()
                )
            )
        }

        // The claims check runs before any signature work, and a failure returns false instead of
        // throwing.
        if (!claimsVerifier.a(header)) return false

        val signatureBytes = signature.a()

        // Signature mismatches and keyset errors both yield false; in this method only an
        // unsupported algorithm throws.
        return try {
            val primitive = publicKeysetHandle.k(z::class.java)
            primitive.a(signatureBytes, signingInput)
            true
        } catch (e: GeneralSecurityException) {
            return false
        } catch (e: IllegalStateException) {
            return false
        }
    }
}
