package org.bralaren.android.common.jwt.nimbus

import java.security.GeneralSecurityException

import o1.c.c.a.o
import o1.c.c.a.y
import o1.e.a.b0.c
import o1.e.a.f
import o1.e.a.p
import o1.e.a.s

internal class TinkECDSAP256JWTSigner(
    private val privateKeysetHandle: o,
) : s {
    /**
     * The header algorithm must be in b() before the keyset is used; otherwise this throws without
     * signing.
     */
    override fun a(header: p, signingInput: ByteArray): c {
        val algorithm = header.p()
        if (!b().contains(algorithm)) {
            throw f(
                o1.e.a.y.f.f.e(
                    algorithm,
                    b()
                )
            )
        }

        // Keyset and primitive failures are both rethrown as f with the original message and
        // cause, so callers handle one exception type.
        try {
            val primitive = privateKeysetHandle.k(y::class.java)

            return c.f(primitive.a(signingInput))
        } catch (e: GeneralSecurityException) {
            throw f(e.message, e)
        } catch (e: IllegalStateException) {
            throw f(e.message, e)
        }
    }

    override fun b(): Set<o> {
        return setOf(algorithm)
    }
}
