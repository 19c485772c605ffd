/*
 * Defines the failures the barcode scanner state machine can raise as a sealed hierarchy, so
 * callers can match each case exhaustively. Every subclass passes its message and optional cause
 * through to Exception.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine

sealed class BarcodeScannerException(message: String?, cause: Throwable? = null): Exception(message, cause) {
    class AlreadyInProgress(message: String?): BarcodeScannerException(message)
    class InvalidState(message: String?): BarcodeScannerException(message)
    class HandlerNotFound(message: String?): BarcodeScannerException(message)
    class MultipleHandlersFound(message: String?): BarcodeScannerException(message)
    class InvalidHandler(message: String?): BarcodeScannerException(message)
    class MalformedQRCode(message: String?, cause: Throwable? = null): BarcodeScannerException(message, cause)
    class DeviceDoesntSupportSMARTHealthLinks(message: String?, cause: Throwable? = null): BarcodeScannerException(message, cause)
    class InvalidSHL(message: String?, cause: Throwable? = null): BarcodeScannerException(message, cause)
    class PasswordedSHLByFileNotSupported(message: String?): BarcodeScannerException(message)
    /**
     * This and the next two fetch failures require a non-null cause, so they can only be built
     * when wrapping an underlying error.
     */
    class CannotFetchSHLManifest(message: String?, cause: Throwable): BarcodeScannerException(message, cause)
    class SHLProbablyExpired(message: String?, cause: Throwable): BarcodeScannerException(message, cause)
    class CannotFetchSHL(message: String?, cause: Throwable): BarcodeScannerException(message, cause)
    /**
     * Takes no arguments, so its message and cause are always null.
     */
    class CannotFetchVC: BarcodeScannerException(null, null)
}
