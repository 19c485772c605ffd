/*
 * Serializable text value paired with the language it is written in.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletTranslatedString(
    val language: String,
    val value: String,
)
