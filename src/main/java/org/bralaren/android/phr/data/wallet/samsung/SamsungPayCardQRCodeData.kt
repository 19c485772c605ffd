/*
 * Serializable QR code data holding a decoding string and a list of string chunks.
 */
package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

@Serializable
data class SamsungPayCardQRCodeData(
    val decoding: String,
    val chunks: List<String>,
)
