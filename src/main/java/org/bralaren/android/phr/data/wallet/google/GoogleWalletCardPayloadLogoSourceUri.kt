/*
 * Serializable value pairing a description with a URI string; both required.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadLogoSourceUri(
    val description: String,
    val uri: String,
)
