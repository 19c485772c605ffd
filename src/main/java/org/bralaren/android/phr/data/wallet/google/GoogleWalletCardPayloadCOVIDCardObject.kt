/*
 * Top-level serializable card payload that combines the issuer and card ids, barcode, colour,
 * logo, patient and vaccination details and title; expiration is the only nullable field.
 */
package org.bralaren.android.phr.data.wallet.google

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding with default settings requires every key.
 */
@Serializable
data class GoogleWalletCardPayloadCOVIDCardObject(
    val issuerId: String,
    val id: String,
    val barcode: GoogleWalletCardPayloadBarcode,
    val cardColorHex: String,
    val expiration: String?,
    val logo: GoogleWalletCardPayloadLogo,
    val patientDetails: GoogleWalletCardPayloadPatientDetails,
    val title: String,
    val vaccinationDetails: GoogleWalletCardPayloadVaccinationDetails
)
