/*
 * Serializable pairing of vaccine details with performer info, forming one vaccination entry of a
 * wallet card payload.
 */
package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

@Serializable
data class SamsungPayCardPayloadVaccinationEntry(
    val vaccine: SamsungPayCardPayloadVaccinationInfo,
    val performer: SamsungPayCardPayloadPerformerInfo,
)
