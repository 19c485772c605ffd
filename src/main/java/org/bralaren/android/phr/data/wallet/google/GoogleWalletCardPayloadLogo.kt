/*
 * Serializable logo wrapper that nests a source URI object inside the card payload.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadLogo(
    val sourceUri: GoogleWalletCardPayloadLogoSourceUri
)
