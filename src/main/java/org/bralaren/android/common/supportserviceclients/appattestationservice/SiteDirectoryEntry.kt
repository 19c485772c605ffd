/*
 * Holds one site directory record decoded with kotlinx.serialization, mapping each snake_case JSON
 * key to its property and nesting a list of ProviderDirectoryEntry records. Both timestamps are
 * converted to Date by ISO8601DateSerializer.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import org.bralaren.android.common.util.ISO8601DateSerializer

/**
 * Only the four properties with null defaults may be missing from the input. A record without
 * identifier, providers, either date, top_line, search_metadata or authentication_allowed fails to
 * decode. An empty providers or search_metadata list is accepted.
 */
@Serializable
data class SiteDirectoryEntry(
    @SerialName("identifier")
    val identifier: String,
    @SerialName("providers")
    val providers: List<ProviderDirectoryEntry>,
    @SerialName("created_date_time")
    @Serializable(with = ISO8601DateSerializer::class)
    val createdDateTime: Date,
    @SerialName("modified_date_time")
    @Serializable(with = ISO8601DateSerializer::class)
    val modifiedDateTime: Date,
    @SerialName("logo_uri")
    val logoUri: String? = null,
    @SerialName("thumbnail_logo_uri")
    val thumbnailLogoUri: String? = null,
    @SerialName("top_line")
    val topLine: String,
    @SerialName("middle_line")
    val middleLine: String? = null,
    @SerialName("bottom_line")
    val bottomLine: String? = null,
    @SerialName("search_metadata")
    val searchMetadata: List<String>,
    @SerialName("authentication_allowed")
    val authenticationAllowed: Boolean,
)
