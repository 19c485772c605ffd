/*
 * Pairs an update commitment string with a required list of DIDPatch entries.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DIDUpdate(val update_commitment: String, val patches: List<DIDPatch>)
