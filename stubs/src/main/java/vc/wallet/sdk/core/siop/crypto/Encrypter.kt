// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// encrypts a payload for a key of the given DID as a compact JWE.
package vc.wallet.sdk.core.siop.crypto

interface Encrypter {
    suspend fun encrypt(payload: String, didUrl: String, alg: String, enc: String): String
}
