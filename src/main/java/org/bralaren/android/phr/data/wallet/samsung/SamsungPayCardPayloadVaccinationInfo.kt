/*
 * Serializable vaccine details where manufacturer and date are required and lot defaults to null.
 */
package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

@Serializable
data class SamsungPayCardPayloadVaccinationInfo(
    val manufacturer: String,
    val lot: String? = null,
    val date: String,
)
