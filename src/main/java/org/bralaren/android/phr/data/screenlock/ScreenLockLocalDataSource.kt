/*
 * Implements ScreenLockDataSource over ScreenLockDao, running each one-shot suspend call on the
 * injected IO dispatcher, while observation hands back the DAO's Flow unchanged.
 */
package org.bralaren.android.phr.data.screenlock

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class ScreenLockLocalDataSource(
    private val screenLockDao: ScreenLockDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ScreenLockDataSource {

    /**
     * The DAO inserts with ABORT, so saving a lock whose key already exists throws instead of
     * replacing it.
     */
    override suspend fun saveScreenLock(screenLock: ScreenLock) =
        withContext(ioDispatcher) { screenLockDao.insert(screenLock) }

    /**
     * The DAO's changed-row count is dropped, so updating a lock with no matching row returns
     * normally.
     */
    override suspend fun updateScreenLock(screenLock: ScreenLock) {
        withContext(ioDispatcher) { screenLockDao.update(screenLock) }
    }

    override suspend fun getScreenLock(identifier: String) =
        withContext(ioDispatcher) { screenLockDao.findByIdentifier(identifier) }

    private suspend fun removeScreenLock(identifier: String) =
        withContext(ioDispatcher) { screenLockDao.deleteByIdentifier(identifier) }

    /**
     * No withContext here: Room runs the Flow's query off the main thread itself, and only once
     * the caller collects.
     */
    override fun observeScreenLock(identifier: String): Flow<ScreenLock?> {
        return screenLockDao.observeByIdentifier(identifier)
    }
}
