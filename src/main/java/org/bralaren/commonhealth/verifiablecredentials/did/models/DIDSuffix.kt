/*
 * Holds a DID suffix's delta hash and recovery commitment, both required strings.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DIDSuffix(val delta_hash: String, val recovery_commitment: String)
