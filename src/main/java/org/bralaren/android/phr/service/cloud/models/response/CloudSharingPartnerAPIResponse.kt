/*
 * Describes a sharing partner decoded from JSON with kotlinx.serialization: its name, logo,
 * consent text and signing keys, each parsed as a CloudStorageStoredKeyJsonResponse.
 */
package org.bralaren.android.phr.service.cloud.models.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CloudSharingPartnerAPIResponse(
    val identifier: String,
    val name: String,
    @SerialName("logo_uri")
    val logo_uri: String,
    @SerialName("consent_message")
    val consent_message: String,
    @SerialName("signing_keys")
    val signing_keys: List<CloudStorageStoredKeyJsonResponse>
)
