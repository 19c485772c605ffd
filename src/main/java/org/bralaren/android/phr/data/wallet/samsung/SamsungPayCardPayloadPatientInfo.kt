package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

/** Patient identity attached to a Samsung Wallet card payload. */
@Serializable
data class SamsungPayCardPayloadPatientInfo(
    val name: SamsungPayCardPayloadPatientName,
    val dateOfBirth: String? = null,
)
