/*
 * Serializable wrapper holding a required list of vaccination records, which may be empty.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadVaccinationDetails(
    val vaccinationRecord: List<GoogleWalletCardPayloadVaccinationRecord>,
)
