/*
 * Serializable patient details: patientName is required, the other two fields default to null.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

@Serializable
data class GoogleWalletCardPayloadPatientDetails(
    val dateOfBirth: String? = null,
    val identityAssuranceLevel: String? = null,
    val patientName: String,
)
