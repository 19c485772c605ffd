/*
 * Models a wallet's readiness; the two non-ready cases carry a no-argument action for the caller
 * to run.
 */
package org.bralaren.android.phr.data.wallet

sealed class WalletStatus  {
    object Disabled : WalletStatus()
    object Enabled : WalletStatus()
    data class NeedsUpdate(val update: () -> Unit) : WalletStatus()
    data class NeedsActivation(val activate: () -> Unit) : WalletStatus()
}
