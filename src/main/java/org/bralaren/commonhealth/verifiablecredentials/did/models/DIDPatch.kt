/*
 * Patch model with a required action and an optional key list.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DIDPatch(
    val action: String,
    val public_keys: List<DIDPublicKey>?
)
