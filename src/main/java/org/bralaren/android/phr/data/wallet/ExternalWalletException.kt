package org.bralaren.android.phr.data.wallet

/**
 * Exception for the external wallet.
 */
sealed class ExternalWalletException private constructor(message: String, cause: Throwable?) :
    Exception(message, cause) {
    /**
     * An error reported by the external wallet, together with its error code.
     */
    class ExternalWalletError(
        message: String,
        val walletErrorCode: Int,
    ) : ExternalWalletException(message, null)

    /**
     * Exception thrown if there was an error initializing the external wallet.
     */
    class InitializationException(message: String, cause: Throwable? = null) :
        ExternalWalletException(message, cause)

    /**
     * Exception thrown when a name is invalid
     */
    class InvalidName(message: String) : ExternalWalletException(message, null)

    /**
     * Exception thrown when a QR code is missing
     */
    class NoQRCode(message: String) : ExternalWalletException(message, null)

    /**
     * Exception thrown if the wallet doesn't support this operation.
     */
    class NotSupported(message: String) : ExternalWalletException(message, null)

    /**
     * Exception thrown if there was an error processing the VC.
     */
    class VCProcessingError(message: String, cause: Throwable) :
        ExternalWalletException(message, cause)
}
