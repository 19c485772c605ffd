/*
 * Serializable wrapper that holds the list of COVID card objects sent as a wallet payload.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayload(
    val covidCardObjects : List<GoogleWalletCardPayloadCOVIDCardObject>
)
