/*
 * Outcome of a wallet operation; Failure's status and exception are both nullable, so either may
 * be absent.
 */
package org.bralaren.android.phr.data.wallet.google

sealed class GoogleWalletResponse {
    data class Failure(val status: Int?, val exception: Throwable?) : GoogleWalletResponse()
    object NotEligible : GoogleWalletResponse()
    object Success : GoogleWalletResponse()
}
