/*
 * Holds one partner signing key as four strings, compared and hashed by value so it compares
 * correctly inside a partner's signingKeys list.
 */
package org.bralaren.android.phr.data.cloudsharing.models

class CloudSharingPartnerSigningKey(
    /** The raw key material for this partner's signing key */
    val material: String,

    /** The method used to serialize the key material */
    val serializationMode: String,

    /** The library used to verify the signature */
    val library: String,

    /** The signature algorithm used to sign the data */
    val algorithm: String
) {
    /**
     * Two keys are equal only when material, serialization mode, library and algorithm all match
     * exactly, letter case included.
     */
    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            other !is CloudSharingPartnerSigningKey -> false
            material != other.material -> false
            serializationMode != other.serializationMode -> false
            library != other.library -> false
            algorithm != other.algorithm -> false
            else -> true
        }

    /**
     * Combines the four string hashes in field order with the factor 31, covering exactly the
     * fields equals checks.
     */
    override fun hashCode(): Int {
        var result = material.hashCode()
        result = 31 * result + serializationMode.hashCode()
        result = 31 * result + library.hashCode()
        result = 31 * result + algorithm.hashCode()
        return result
    }

    override fun toString(): String {
        return "CloudSharingPartnerSigningKey(material=$material, serializationMode=$serializationMode, library=$library, algorithm=$algorithm)"
    }
}
