/*
 * Produces a signed compact JWT carrying content bytes and an identifier. toJwt puts the issuer,
 * the audience and two custom claims into a claim set. It pairs them with a header naming the Tink
 * ECDSA P-256 algorithm, signs with the given private keyset and returns the serialized token.
 */
package org.bralaren.android.common.interapp.singleauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT

import com.google.crypto.tink.subtle.Base64

import org.bralaren.android.common.jwt.nimbus.algorithm
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTSigner

data class SingleAuthorizationContentResponseJWT(
    private val contentBytes: ByteArray,
    private val identifier: String
) {
    companion object

    fun toJwt(
        issuer: String,
        audience: String,
        masterPrivateSigningKeysetHandle: KeysetHandle,
    ): String {
        val jwsHeader =
            JWSHeader(algorithm)

        val jwtSigner = TinkECDSAP256JWTSigner(masterPrivateSigningKeysetHandle)

        val claimsSet =
            JWTClaimsSet.Builder()
                .issuer(issuer)
                .audience(audience)
                .claim("content_bytes_b64", Base64.encode(contentBytes))
                .claim("identifier", identifier)
                .build()
            
        var signedJWT = SignedJWT(jwsHeader, claimsSet)
        
        // Signing must come before serialize, which throws on an unsigned SignedJWT.
        signedJWT.sign(jwtSigner)

        return signedJWT.serialize()
    }
}
