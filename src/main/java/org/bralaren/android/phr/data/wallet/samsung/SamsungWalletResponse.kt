/*
 * Sealed outcome of a wallet call, so a when over it can cover every case; failure's reason may be
 * null, and the update and activation cases carry callbacks for the caller to invoke.
 */
package org.bralaren.android.phr.data.wallet.samsung

sealed class SamsungWalletResponse {
    data class Success(val status: Int): SamsungWalletResponse()
    data class Failure(val errorCode: Int, val errorReason: Int?): SamsungWalletResponse()
    data class NeedsUpdate(val update: () -> Unit): SamsungWalletResponse()
    data class NeedsActivation(val activate: () -> Unit): SamsungWalletResponse()
}
