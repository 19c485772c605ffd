/*
 * One named key of a DID: its name (the fragment after '#' in a key id), its key type and the key
 * itself as a JWK.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.nimbusds.jose.jwk.JWK

data class DidKey(
    val name: String,
    val type: String,
    val key: JWK
)
