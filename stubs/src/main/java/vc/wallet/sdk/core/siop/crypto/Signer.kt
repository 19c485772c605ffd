/*
 * Stand-in for the verifiable-credential wallet SDK's signer callback (vc.wallet.sdk, not served
 * here): the app implements it to sign SIOP response claims with its DID key.
 */
package vc.wallet.sdk.core.siop.crypto

import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT

interface Signer {
    suspend fun sign(claims: JWTClaimsSet, algorithm: String): SignedJWT
}
