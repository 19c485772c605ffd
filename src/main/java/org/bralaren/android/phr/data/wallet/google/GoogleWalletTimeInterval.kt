/*
 * Serializable date range where the start is required and the end may be null.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletTimeInterval(
    val start: GoogleWalletDate,
    val end: GoogleWalletDate?,
)
