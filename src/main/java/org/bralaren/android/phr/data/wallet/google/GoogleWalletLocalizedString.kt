/*
 * Serializable localized text made of a list of translations plus a default, with a factory for
 * the single-language case.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletLocalizedString(
    val translatedValues: List<GoogleWalletTranslatedString>,
    val defaultValue: GoogleWalletTranslatedString,
) {
    companion object {
        /**
         * The same translated string becomes the only list entry and the default, so create("en",
         * "Hi") yields both holding ("en", "Hi").
         */
        fun create(
            lang: String,
            value: String,
        ) = GoogleWalletTranslatedString(lang, value).let { string ->
            GoogleWalletLocalizedString(
                translatedValues = listOf(string),
                defaultValue = string,
            )
        }
    }
}
