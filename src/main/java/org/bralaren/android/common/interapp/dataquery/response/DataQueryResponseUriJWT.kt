package org.bralaren.android.common.interapp.dataquery.response

import android.net.Uri
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner
import org.bralaren.android.common.jwt.nimbus.algorithm

class DataQueryResponseUriJWT(private val responseUri: Uri) {
    fun createSignedJwt(
        issuer: String,
        audience: String,
        publicEncryptionKeyset: KeysetHandle,
        privateSigningKeyset: KeysetHandle
    ): String {
        // The header algorithm is the Tink ES256 algorithm; the signer is built from the private
        // signing keyset.
        val header = JWSHeader(algorithm)
        val signer = TinkECDSAP256JWTSigner(privateSigningKeyset)
        // The URI text is passed as UTF-8 bytes, with null as the second argument.
        val encryptedResponseUri = publicEncryptionKeyset.getPrimitive(HybridEncrypt::class.java).encrypt(responseUri.toString().toByteArray(
            Charsets.UTF_8), null)
        val claimSet = JWTClaimsSet.Builder().apply {
            issuer(issuer)
            audience(audience)
            // This claim holds the Base64 of the bytes encrypted from publicEncryptionKeyset, never the plain URI
            // text.
            claim("responseUri",
                Base64.encode(encryptedResponseUri))
            
        }.build()
        val signedJwt = SignedJWT(header, claimSet)
        signedJwt.sign(signer)
        return signedJwt.serialize()
    }

    companion object
}
