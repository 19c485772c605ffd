/*
 * Serializable wallet text entry: an id with a header and body.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletTextModuleItem(
    val id: String,
    val header: String,
    val body: String,
)
