// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// checks the signature of a SIOP request and returns the parsed JWS.
package vc.wallet.sdk.core.siop.crypto

import com.nimbusds.jose.JWSObject

interface Verifier {
    suspend fun verify(request: String): JWSObject
}
