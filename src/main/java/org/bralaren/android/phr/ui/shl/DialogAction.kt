package org.bralaren.android.phr.ui.shl

/**
 * What the Samsung Wallet prompt offers before a card can be saved: updating the wallet (Primary)
 * or activating it in its settings (Secondary), each with the step to run.
 */
sealed class DialogAction(val action: () -> Unit) {
    class Primary(action: () -> Unit) : DialogAction(action)
    class Secondary(action: () -> Unit) : DialogAction(action)
}
