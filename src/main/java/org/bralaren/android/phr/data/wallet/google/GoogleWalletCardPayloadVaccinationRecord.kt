/*
 * Serializable vaccination record for a wallet card payload; code, dose date-time and manufacturer
 * are required, and the other fields may be null.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadVaccinationRecord(
    val code: String,
    val contactInfo: String?,
    val description: String?,
    val doseDateTime: String,
    val doseLabel: String?,
    val lotNumber: String?,
    val manufacturer: String,
    val provider: String?,
)
