package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

// Describes a way to launch an app
@Serializable
internal data class GoogleWalletCardPayloadAppLinkInfo(
    val appLogoImage: GoogleWalletCardPayloadLogo,
    val title: GoogleWalletLocalizedString,
    val description: GoogleWalletLocalizedString,
    val appTarget: GoogleWalletCardPayloadAppTarget
)
