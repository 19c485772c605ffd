package org.bralaren.commonhealth.verifiablecredentials.healthwallet

import com.squareup.moshi.JsonClass

/**
 * JSON body holding a list of verifiable credentials.
 */
@JsonClass(generateAdapter = true)
data class VerifiableCredentialFile(
    val verifiableCredential: List<String>
)
