/*
 * Public key model whose id, purpose list, type and JWK map are all required.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DIDPublicKey(
    val id: String,
    val purpose: List<String>,
    val type: String,
    val jwk: Map<String, Any>
)
