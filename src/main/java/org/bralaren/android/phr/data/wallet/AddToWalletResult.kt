/*
 * Models the three outcomes of adding to a wallet: finished, waiting for an activity result, or
 * failed.
 */
package org.bralaren.android.phr.data.wallet

sealed class AddToWalletResult {
    object Success: AddToWalletResult()
    data class RequestIssued(val responseHandler: AddToWalletResponseHandler): AddToWalletResult()
    data class Failure(val cause: ExternalWalletException): AddToWalletResult()
}
