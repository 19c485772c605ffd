package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

// Describes the target URI to open
@Serializable
internal data class GoogleWalletCardPayloadAppTarget(
    val targetUri: GoogleWalletCardPayloadUri
)
