/*
 * Abstracts wallet access: sending serialized requests and checking whether the wallet is
 * available.
 */
package org.bralaren.android.phr.data.wallet.google

import android.app.Activity
import android.content.Context
import kotlinx.serialization.SerializationStrategy

interface GoogleWalletWrapper {
    /**
     * The serializer encodes the request of type T, and the caller chooses the result type R.
     */
    suspend fun <T, R> sendRequest(
        activity: Activity,
        serializer: SerializationStrategy<T>,
        request: T,
    ): R

    suspend fun isAvailable(context: Context): Boolean
}
