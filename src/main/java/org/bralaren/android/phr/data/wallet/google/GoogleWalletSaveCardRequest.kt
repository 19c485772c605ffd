package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

/**
 * Google Wallet save request carrying a [GoogleWalletCardPayload] together with
 * the `aud`, `iat`, `typ` and `origins` claims.
 */
@Serializable
data class GoogleWalletSaveCardRequest(
    val aud: String,
    val iat: Long,
    val typ: String,
    val origins: List<String>,
    val payload: GoogleWalletCardPayload,
)
