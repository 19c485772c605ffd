package org.bralaren.android.phr.ui.healthcard

import org.bralaren.android.phr.data.wallet.WalletStatus

/**
 * What the user can do about a wallet that cannot take a card yet: set it up (Available) or
 * update it (Unavailable). Each carries the step the wallet offers.
 */
sealed class WalletAction {
    abstract val action: () -> Unit

    data class Available(override val action: () -> Unit) : WalletAction()
    data class Unavailable(override val action: () -> Unit) : WalletAction()

    companion object {
        /** The action a wallet's status calls for, or null when the wallet is ready or absent. */
        fun from(status: WalletStatus): WalletAction? = when (status) {
            is WalletStatus.NeedsActivation -> Available(status.activate)
            is WalletStatus.NeedsUpdate -> Unavailable(status.update)
            else -> null
        }
    }
}
