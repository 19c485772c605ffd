/*
 * Describes one stored key decoded from JSON: its material plus the library, algorithm and
 * serialization mode that describe it.
 */
package org.bralaren.android.phr.service.cloud.models.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bralaren.android.common.util.ISO8601DateSerializer
import java.util.Date

@Serializable
data class CloudStorageStoredKeyJsonResponse(
    val material: String,
    val library: String,
    val algorithm: String,
    @SerialName("serialization_mode")
    val serialization_mode: String,
    @SerialName("created_date_time")
    @Serializable(with = ISO8601DateSerializer::class)
    val created_date_time: Date
)
