package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Google Wallet save request for an SHL card. Unlike [GoogleWalletSaveCardRequest]
 * it also carries `iss`, and its payload is a raw [JsonObject].
 */
@Serializable
data class GoogleWalletSaveSHLCardRequest(
    val iss: String,
    val aud: String,
    val iat: Long,
    val typ: String,
    val origins: List<String>,
    val payload: JsonObject,
)
