/*
 * Serializable wrapper whose only field is a default GoogleWalletLocalizedString.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletString(
    val defaultValue: GoogleWalletLocalizedString,
)
