/*
 * Contract for storing and reading screen locks by identifier, as suspend calls or an observable
 * Flow.
 */
package org.bralaren.android.phr.data.screenlock

import kotlinx.coroutines.flow.Flow

interface ScreenLockDataSource {
    suspend fun saveScreenLock(screenLock: ScreenLock)
    suspend fun getScreenLock(identifier: String): ScreenLock?
    suspend fun updateScreenLock(screenLock: ScreenLock)
    fun observeScreenLock(identifier: String): Flow<ScreenLock?>
}
