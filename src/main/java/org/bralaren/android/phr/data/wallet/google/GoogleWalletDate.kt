/*
 * Serializable wrapper holding one date as an unparsed, unchecked string.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletDate(
    val date: String,
)
