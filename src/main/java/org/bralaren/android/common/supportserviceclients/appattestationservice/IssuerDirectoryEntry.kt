/*
 * Holds one issuer directory entry decoded from JSON by kotlinx.serialization. Both timestamps are
 * parsed into java.util.Date through ISO8601DateSerializer, and both logo URIs are optional. The
 * hand-written equals and hashCode cover all eight fields, so entries compare by value.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bralaren.android.common.util.ISO8601DateSerializer

/**
 * Model the issuer directory entries returned by the App Attestation Service.
 */
@Serializable
class IssuerDirectoryEntry(@SerialName("id") val id: String,
                     @SerialName("name") val name: String,
                     @Serializable(with = ISO8601DateSerializer::class)
                     @SerialName("created_date_time") val created_date_time: Date,
                     @Serializable(with = ISO8601DateSerializer::class)
                     @SerialName("modified_date_time") val modified_date_time: Date,
                     @SerialName("logo_uri") val logo_uri:String? = null,
                     @SerialName("thumbnail_logo_uri") val thumbnail_logo_uri:String? = null,
                     @SerialName("active") val active: Boolean,
                     @SerialName("identities") val identities: List<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IssuerDirectoryEntry) return false

        if (id != other.id) return false
        if (name != other.name) return false
        // Date equality compares the millisecond instants returned by getTime.
        if (created_date_time != other.created_date_time) return false
        if (modified_date_time != other.modified_date_time) return false
        // Nullable URIs compare with ==, so two absent logos are equal, while null never equals a
        // string.
        if (logo_uri != other.logo_uri) return false
        if (thumbnail_logo_uri != other.thumbnail_logo_uri) return false
        if (active != other.active) return false
        // Identities compare as lists, so both order and duplicate ids affect equality.
        if (identities != other.identities) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running hash by 31 before adding the next field, so swapping
        // the values of two fields usually changes the hash.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + created_date_time.hashCode()
        result = 31 * result + modified_date_time.hashCode()
        // An absent URI adds 0, which keeps hashCode consistent with equals treating two nulls as
        // equal.
        result = 31 * result + (logo_uri?.hashCode() ?: 0)
        result = 31 * result + (thumbnail_logo_uri?.hashCode() ?: 0)
        result = 31 * result + active.hashCode()
        result = 31 * result + identities.hashCode()
        return result
    }

    override fun toString(): String {
        return "IssuerDirectoryEntry(id=$id, name=$name, created_date_time=$created_date_time, modified_date_time=$modified_date_time, logo_uri=$logo_uri, thumbnail_logo_uri=$thumbnail_logo_uri, active=$active, identities=$identities)"
    }
}
