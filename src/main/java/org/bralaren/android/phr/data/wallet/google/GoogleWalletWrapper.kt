/*
 * Abstracts wallet access: sending serialized requests and checking whether the wallet is
 * available.
 */
package org.bralaren.android.phr.data.wallet.google

import android.app.Activity
import android.content.Context
import kotlinx.serialization.SerializationStrategy
import org.bralaren.android.phr.data.wallet.AddToWalletResult

interface GoogleWalletWrapper {
    /**
     * The serializer encodes the request of type T.
     */
    suspend fun <T> sendRequest(
        activity: Activity,
        serializer: SerializationStrategy<T>,
        request: T,
    ): AddToWalletResult

    suspend fun isAvailable(context: Context): GoogleWalletResponse
}
