/*
 * The outcome of a cloud partner's authorization request, which the cloud storage repository keeps
 * under the request deeplink until the connection's attestation is uploaded.
 */
package org.bralaren.android.phr.data.cloudsharing.models

import org.bralaren.android.phr.data.Identifier

data class AuthorizationResult(
    val partnerId: Identifier<CloudSharingPartner>,
    val requestDeeplink: String,
    val consented: Boolean,
)
