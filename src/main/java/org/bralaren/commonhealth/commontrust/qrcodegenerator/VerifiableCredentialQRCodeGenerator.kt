/*
 * Sets the contract for credential-to-QR converters. canHandle reports whether an implementation
 * accepts a credential. toQRCodes and toPayloads throw InvalidVerifiableCredential for unsupported
 * credentials, and toQRCodes may also throw PayloadTooLarge.
 */
package org.bralaren.commonhealth.commontrust.qrcodegenerator

import android.graphics.Bitmap

import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException

interface VerifiableCredentialQRCodeGenerator {
    fun canHandle(
        verifiableCredential: VerifiableCredential
    ): Boolean

    @Throws(
        QRCodeGeneratorException.PayloadTooLarge::class,
        VerifiableCredentialException.InvalidVerifiableCredential::class
    )
    fun toQRCodes(
        verifiableCredential: VerifiableCredential
    ): List<Bitmap>

    @Throws(VerifiableCredentialException.InvalidVerifiableCredential::class)
    fun toPayloads(verifiableCredential: VerifiableCredential): List<String>
}
