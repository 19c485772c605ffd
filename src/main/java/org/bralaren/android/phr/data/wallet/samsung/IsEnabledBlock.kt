/*
 * Supplies a suspend block that yields true only when the wrapper's status fetch returns Success.
 */
package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.coroutines.CoroutineScope

internal fun SamsungWalletVaccineDataSource.isEnabledBlock(): suspend CoroutineScope.() -> Boolean {
    return { wrapper.fetchStatus() is SamsungWalletResponse.Success }
}
