package org.bralaren.android.phr.ui.shl

import org.bralaren.android.phr.data.wallet.WalletStatus

/**
 * The status of each external wallet an SHL card can be saved to; null while it is still being
 * checked.
 */
data class WalletsAvailability(val google: WalletStatus?, val samsung: WalletStatus?)
