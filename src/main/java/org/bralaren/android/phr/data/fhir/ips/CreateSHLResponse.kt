/*
 * Serializable response carrying an id and the link, read from the JSON key shl.
 */
package org.bralaren.android.phr.data.fhir.ips

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateSHLResponse(
    val id: String,
    @SerialName("shl") val smartHealthLink: String,
)
