/*
 * Stand-in for the verifiable-credential wallet SDK's SIOP request verifier callback
 * (vc.wallet.sdk, not served here): the app implements it to check a signed SIOP request.
 */
package vc.wallet.sdk.core.siop.crypto

import com.nimbusds.jose.JWSObject

interface Verifier {
    suspend fun verify(request: String): JWSObject
}
