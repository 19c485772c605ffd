/*
 * Stand-in for the verifiable-credential wallet SDK's encrypter callback (vc.wallet.sdk, not
 * served here): the app implements it to encrypt a payload for a key of a DID.
 */
package vc.wallet.sdk.core.siop.crypto

interface Encrypter {
    suspend fun encrypt(payload: String, didUrl: String, alg: String, enc: String): String
}
