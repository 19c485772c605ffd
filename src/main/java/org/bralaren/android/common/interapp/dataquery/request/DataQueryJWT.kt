/*
 * Recovers a DataQuery from a JWT signed with the connection's key. The signature is checked
 * against the connection public keyset, then the issuer and audience. Only after both pass is the
 * dataQuery claim Base64-decoded, decrypted with the connection encryption keyset and parsed by
 * DataQuery.fromUri.
 */
package org.bralaren.android.common.interapp.dataquery.request

import android.net.Uri
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT
import com.google.crypto.tink.subtle.Base64
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.jwt.nimbus.verifyClaims
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier

class DataQueryJWT {

    companion object {
        fun fromJWT(
            jwt: String,
            issuer: String,
            audience: String,
            connectionPublicKeysetHandle: KeysetHandle,
            connectionEncryptionKeysetHandle: KeysetHandle,
        ): DataQuery {
            try {
                val verifier = TinkECDSAP256JWTVerifier(connectionPublicKeysetHandle)
                val signedJWT = SignedJWT.parse(jwt)
                // Verifying first means the encrypted claim is decrypted only for a correctly
                // signed token.
                if (!signedJWT.verify(verifier)) throw InterappException.InvalidJWTSignature()
                signedJWT.verifyClaims(
                    issuer = issuer,
                    audience = audience,
                    false,
                )
                // A missing dataQuery claim is BadRequest before any decoding is tried.
                val dataQueryEncrypted =
                    signedJWT.getJWTClaimsSet().getStringClaim("dataQuery") ?: throw InterappException.BadRequest()
                // Decrypted with null context info, so the sender must encrypt with none; a
                // failed decrypt throws and is not mapped here. An unparseable plaintext URI
                // becomes BadRequest.
                val dataQuery = DataQuery.fromUri(
                    Uri.parse(
                        String(
                            connectionEncryptionKeysetHandle
                                .getPrimitive(HybridDecrypt::class.java)
                                .decrypt(Base64.decode(dataQueryEncrypted), null),
                            charset = Charsets.UTF_8
                        )
                    )
                ) ?: throw InterappException.BadRequest()
                return dataQuery
            } catch (e: InterappException.InvalidJWTSignature) {
                // Signature and claim failures both become BadRequest; JWT parse and Base64 errors
                // are not caught here.
                throw InterappException.BadRequest()
            } catch (e: InterappException.InvalidJWTClaim) {
                throw InterappException.BadRequest()
            }
        }
    }
}
