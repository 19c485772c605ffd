/*
 * Defines the one error raised when a payload cannot be fitted into a QR code.
 */
package org.bralaren.commonhealth.commontrust.qrcodegenerator

sealed class QRCodeGeneratorException(message: String?, cause: Throwable?) : Exception(message, cause) {
    class PayloadTooLarge(message: String?, cause: Throwable?): QRCodeGeneratorException(message, cause)
}
