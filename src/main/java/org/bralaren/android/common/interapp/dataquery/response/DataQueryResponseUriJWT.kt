package org.bralaren.android.common.interapp.dataquery.response

import android.net.Uri
import o1.c.c.a.j
import o1.c.c.a.m0.i
import o1.c.c.a.o
import o1.e.a.p
import o1.e.b.a
import o1.e.b.b
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.getAlgorithm

class DataQueryResponseUriJWT(private val responseUri: Uri) {
    fun createSignedJwt(
        issuer: String,
        audience: String,
        publicEncryptionKeyset: o,
        privateSigningKeyset: o
    ): String {
        // The header algorithm comes from getAlgorithm; the signer is built from the private
        // signing keyset.
        val header = p(getAlgorithm())
        val signer = TinkECDSAP256JWTSigner(privateSigningKeyset)
        // The URI text is passed as UTF-8 bytes, with null as the second argument.
        val encryptedResponseUri = publicEncryptionKeyset.k(j::class.java).a(responseUri.toString().toByteArray(
            Charsets.UTF_8), null)
        val claimSet = a.b().apply {
            g(issuer)
            a(audience)
            // This claim holds i.e of the bytes from publicEncryptionKeyset, never the plain URI
            // text.
            d("responseUri",
                i.e(encryptedResponseUri))
            
        }.c()
        val signedJwt = b(header, claimSet)
        signedJwt.q(signer)
        return signedJwt.o()
    }

    companion object
}
