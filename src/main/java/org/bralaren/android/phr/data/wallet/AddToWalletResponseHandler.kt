/*
 * Defines a callback that gets the activity result after a wallet request and reports whether it
 * consumed that result.
 */
package org.bralaren.android.phr.data.wallet

import android.content.Intent

interface AddToWalletResponseHandler {
    /**
     * Called with the result of the activity started by a wallet request. Returns whether this
     * handler consumed the result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
