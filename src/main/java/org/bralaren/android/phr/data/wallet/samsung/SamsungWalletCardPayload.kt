/*
 * Models one wallet card as an immutable kotlinx.serialization class, combining QR data, provider,
 * patient and vaccinations with an optional issuer and expiration date.
 */
package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("SamsungPayCardPayload")
data class SamsungWalletCardPayload(
    val version: String,
    val cardId: String,
    val type: String,
    val cardArt: String,
    val qrData: SamsungPayCardQRCodeData,
    val expirationDate: String? = null,
    val provider: SamsungPayCardPayloadBrandInfo,
    val issuer: SamsungPayCardPayloadBrandInfo? = null,
    val patient: SamsungPayCardPayloadPatientInfo,
    val vaccinations: List<SamsungPayCardPayloadVaccinationEntry>
)
