/*
 * Stand-in for the verifiable-credentials SDK's SIOP signing key (verifiable.credentials.sdk, not
 * served by any registry): the key id named in the JWS header and the private EC key that signs.
 */
package verifiable.credentials.sdk.services.siop.api

import com.nimbusds.jose.jwk.ECKey

data class SiopKey(
    val keyId: String,
    val privateKey: ECKey
)
