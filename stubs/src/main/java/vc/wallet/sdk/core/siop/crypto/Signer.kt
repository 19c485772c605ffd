// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// signs the claims of a SIOP response with the holder's DID key.
package vc.wallet.sdk.core.siop.crypto

import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT

interface Signer {
    suspend fun sign(claims: JWTClaimsSet, algorithm: String): SignedJWT
}
