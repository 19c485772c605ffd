/*
 * Wraps the required list of public key entries read from JSON.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DIDPublicKeyDocument(
    val publicKey: List<DIDPublicKeyDocumentEntry>
)
