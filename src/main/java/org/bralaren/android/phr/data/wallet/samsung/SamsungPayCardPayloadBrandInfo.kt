package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

/**
 * Brand metadata for a Samsung Wallet card payload.
 */
@Serializable
data class SamsungPayCardPayloadBrandInfo(
    val name: String,
    val logo: String? = null,
)
