/*
 * Serializable barcode data, a type string and its value, nested in the card payload.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadBarcode(
    val type: String,
    val value: String,
)
