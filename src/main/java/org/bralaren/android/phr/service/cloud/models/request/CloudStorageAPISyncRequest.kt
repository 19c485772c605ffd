/*
 * Models the JSON body of a cloud storage sync request, using kotlinx.serialization so that each
 * property maps to the snake_case key in its SerialName. Records carry encrypted content and data
 * groups carry public key material. Each proxy joins one data group to one record by their client
 * ids and carries an encrypted DEK. Authorization consents are tied to a data group by the same
 * client data group id.
 */
package org.bralaren.android.phr.service.cloud.models.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bralaren.android.common.util.ISO8601DateSerializer
import java.util.Date

/**
 * All four lists are required constructor arguments, and an empty list is still written as an
 * empty JSON array.
 */
@Serializable
data class CloudStorageAPISyncRequest(
    val records: List<Record>,
    @SerialName("data_groups") val dataGroups: List<DataGroup>,
    val proxies: List<Proxy>,
    @SerialName("authorization_consents") val authorizationConsents: List<AuthorizationConsent>,
) {

    /**
     * fetchedTime needs ISO8601DateSerializer because kotlinx.serialization has no built-in
     * serializer for java.util.Date. Fields with defaults are left out of the output unless the
     * Json instance enables encodeDefaults.
     */
    @Serializable
    data class Record(
        @SerialName("client_record_id") val clientRecordId: String,
        @SerialName("encrypted_content") val encryptedContent: String,
        @SerialName("fetched_time")
        @Serializable(with = ISO8601DateSerializer::class)
        val fetchedTime: Date,
        @SerialName("data_type") val dataType: String,
        @SerialName("data_category") val dataCategory: String = "OMH",
        @SerialName("data_format_version") val dataFormatVersion: String = "1",
    )

    /**
     * clientDataGroupId is the key that Proxy and AuthorizationConsent entries use to refer to
     * this group.
     */
    @Serializable
    data class DataGroup(
        @SerialName("client_data_group_id") val clientDataGroupId: String,
        @SerialName("public_encryption_key_material") val publicEncryptionKeyMaterial: String,
        @SerialName("public_encryption_key_library") val publicEncryptionKeyLibrary: String = "TINK",
        @SerialName("public_encryption_key_algorithm") val publicEncryptionKeyAlgorithm: String = "ECIES_P256_HKDF_HMAC_SHA256_AES128_GCM",
        @SerialName("public_encryption_key_serialization_mode") val publicEncryptionKeySerializationMode: String = "JSON",
    )

    /**
     * clientDataGroupId and clientRecordId refer to ids given in dataGroups and records, linking
     * one group to one record.
     */
    @Serializable
    data class Proxy(
        @SerialName("client_data_group_id") val clientDataGroupId: String,
        @SerialName("client_record_id") val clientRecordId: String,
        @SerialName("encrypted_dek") val encryptedDek: String,
        @SerialName("dek_serialization_mode") val dekSerializationMode: String = "B64",
        @SerialName("dek_library") val dekLibrary: String = "TINK",
        @SerialName("dek_algorithm") val dekAlg: String = "AES256_GCM",
    )

    @Serializable
    data class AuthorizationConsent(
        @SerialName("authorization_request_jwt") val authorizationRequestJwt: String,
        @SerialName("client_data_group_id") val clientDataGroupId: String
    )
}
