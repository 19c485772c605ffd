/*
 * Abstracts the two suspending Samsung wallet operations the data source uses: fetchStatus queries
 * availability, and addCard submits a built card payload.
 */
package org.bralaren.android.phr.data.wallet.samsung

import org.bralaren.android.phr.data.wallet.AddToWalletResult

interface SamsungWalletWrapper {

    /**
     * Add card to wallet
     * @param payload Card payload containing vaccination data
     * @return the result of the operation
     */
    suspend fun addCard(payload: SamsungWalletCardPayload): AddToWalletResult

    suspend fun fetchStatus(): SamsungWalletResponse
}
