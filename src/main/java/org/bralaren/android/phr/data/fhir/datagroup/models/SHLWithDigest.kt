/*
 * Serializable value holding summary bytes alongside their digest, an issued time as a long and a
 * type string.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import kotlinx.serialization.Serializable

@Serializable
data class SHLWithDigest(
    val shlSummaryBytes: ByteArray,
    val digest: ByteArray,
    val issuedDate: Long,
    val shlType: String)
