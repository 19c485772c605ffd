/*
 * Three authorization states a cloud storage service can be in.
 */
package org.bralaren.android.phr.data.cloudsharing.models

enum class CloudStorageServiceAuthorizationStatus {
    NOT_REGISTERED,
    ACTIVE,
    EXPIRED
}
