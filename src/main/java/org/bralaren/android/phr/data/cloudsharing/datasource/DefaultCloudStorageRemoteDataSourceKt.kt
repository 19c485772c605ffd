/*
 * Extension functions that convert API and enum values into the forms the cloud sharing data
 * source uses. A partner response becomes a CloudSharingPartner, and an mHealth data type becomes
 * the resource type string sent with synced records.
 */
@file:JvmName("DefaultCloudStorageRemoteDataSourceKt")

package org.bralaren.android.phr.data.cloudsharing.datasource

import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartnerSigningKey
import org.bralaren.android.phr.service.cloud.CloudStorageError
import org.bralaren.android.phr.service.cloud.models.response.CloudSharingPartnerAPIResponse

/**
 * Parses the response identifier with Identifier.parse and copies each signing key field by
 * field, keeping the list order.
 */
internal fun CloudSharingPartnerAPIResponse.toCloudSharingPartner(): CloudSharingPartner {
    return CloudSharingPartner(
        identifier = Identifier.parse(this.identifier),
        name = this.name,
        consentMessage = this.consent_message,
        logoUri = this.logo_uri,
        signingKeys = this.signing_keys.map {
            CloudSharingPartnerSigningKey(
                material = it.material,
                serializationMode = it.serialization_mode,
                library = it.library,
                algorithm = it.algorithm
            )
        }
    )
}

@Throws(CloudStorageError.IllegalResourceType::class)
internal fun MHealthDataType.toCloudResourceType(): String {
    // Only BLOOD_PRESSURE and HEART_RATE map, each to its own name; every other type throws
    // IllegalResourceType.
    return when (this) {
        MHealthDataType.BLOOD_PRESSURE -> "BLOOD_PRESSURE"
        MHealthDataType.HEART_RATE -> "HEART_RATE"
        else -> throw CloudStorageError.IllegalResourceType("Patient resources not support for cloud storage")
    }
}
