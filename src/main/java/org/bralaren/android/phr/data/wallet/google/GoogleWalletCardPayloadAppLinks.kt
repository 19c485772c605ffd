/*
 * Holds the Android, iOS and web link entries of a serializable Google Wallet card payload, plus a
 * factory that fills all three from one entry.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

// Describes the app links for Android, iOS and web
@Serializable
internal data class GoogleWalletCardPayloadAppLinks(
    val androidAppLinkInfo: GoogleWalletCardPayloadAppLinkInfo,
    val iosAppLinkInfo: GoogleWalletCardPayloadAppLinkInfo,
    val webAppLinkInfo: GoogleWalletCardPayloadAppLinkInfo
) {
    companion object {
        /**
         * Puts the same instance in all three fields, so the serialized output repeats identical
         * link info for every platform.
         */
        fun fromSingleInfo(appLinkInfo: GoogleWalletCardPayloadAppLinkInfo): GoogleWalletCardPayloadAppLinks {
            return GoogleWalletCardPayloadAppLinks(
                androidAppLinkInfo = appLinkInfo,
                iosAppLinkInfo = appLinkInfo,
                webAppLinkInfo = appLinkInfo
            )
        }
    }
}
