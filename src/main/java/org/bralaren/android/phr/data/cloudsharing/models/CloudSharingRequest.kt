/*
 * Bundles everything describing one requested share: the receiving partner, the requested scope,
 * the signed request JWT and its URI, and the public Tink keyset for sealing attestation data.
 * Equality and hashing cover all five fields, so two requests match only if their partners also
 * match under CloudSharingPartner's own field-by-field equals.
 */
package org.bralaren.android.phr.data.cloudsharing.models

import com.google.crypto.tink.KeysetHandle

/**
 * A class that collects all the data describing a requested share.
 */
class CloudSharingRequest(
    /** The partner that will be receiving the data */
    val cloudSharingPartner: CloudSharingPartner,

    /** The scope of the requested share */
    val scope: Set<String>,

    /** The full, signed JWT authorization request */
    val requestJwt: String,

    /** The URI of the JWT authorization request */
    val requestUri: String,

    /** The public Tink key that the cloud sharing partner should seal any attestation data with */
    val publicTinkEncryptionKey: KeysetHandle
) {
    /**
     * scope is a Set, so the order of the scope strings does not matter; the keyset handle is
     * compared with its own equals.
     */
    override fun equals(other: Any?): Boolean =
        when {
            this === other -> true
            other !is CloudSharingRequest -> false
            cloudSharingPartner != other.cloudSharingPartner -> false
            scope != other.scope -> false
            requestJwt != other.requestJwt -> false
            requestUri != other.requestUri -> false
            publicTinkEncryptionKey != other.publicTinkEncryptionKey -> false
            else -> true
        }

    /**
     * Folds the five field hashes in order with the factor 31, consistent with the fields equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = cloudSharingPartner.hashCode()
        result = 31 * result + scope.hashCode()
        result = 31 * result + requestJwt.hashCode()
        result = 31 * result + requestUri.hashCode()
        result = 31 * result + publicTinkEncryptionKey.hashCode()
        return result
    }

    override fun toString(): String {
        return "CloudSharingRequest(cloudSharingPartner=$cloudSharingPartner, scope=$scope, requestJwt=$requestJwt, requestUri=$requestUri, publicTinkEncryptionKey=$publicTinkEncryptionKey)"
    }
}
