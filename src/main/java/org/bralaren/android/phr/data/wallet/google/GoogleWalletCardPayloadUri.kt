/*
 * Serializable description-and-URI pair; both strings must be present when decoding.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadUri(
    val description: String,
    val uri: String,
)
