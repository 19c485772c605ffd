/*
 * One public key entry; id, type and publicKeyJwk are required, while usage and controller are
 * nullable.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DIDPublicKeyDocumentEntry(
    val id: String,
    val usage: List<String>?,
    val controller: String?,
    val type: String,
    val publicKeyJwk: Map<String, Any>
)
