/*
 * Implements ScreenLockAttemptDataSource by running each DAO insert, update, delete and
 * failed-attempt query on the injected IO dispatcher, so callers can use them from any coroutine
 * context.
 */
package org.bralaren.android.phr.data.screenlock

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ioDispatcher defaults to Dispatchers.IO; tests can pass another dispatcher.
 */
class ScreenLockAttemptLocalDataSource(
    val screenLockAttemptDao: ScreenLockAttemptDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ScreenLockAttemptDataSource {

    private suspend fun prune(count: Int) = withContext(ioDispatcher) {
        screenLockAttemptDao.deleteOldAttempts(count)
    }

    override suspend fun delete(attempt: ScreenLockAttempt) {
        withContext(ioDispatcher) {
            screenLockAttemptDao.delete(attempt)
        }
    }

    override suspend fun insert(attempt: ScreenLockAttempt) {
        withContext(ioDispatcher) {
            screenLockAttemptDao.insert(attempt)
        }
    }

    /**
     * Returns the DAO's list unfiltered; the backoff policy expects it to hold every attempt since
     * the last success.
     */
    override suspend fun getFailedAttemptsSinceLastSuccess(): List<ScreenLockAttempt> {
        return withContext(ioDispatcher) {
            screenLockAttemptDao.getFailedAttemptsSinceLastSuccess()
        }
    }

    override suspend fun update(attempt: ScreenLockAttempt) {
        withContext(ioDispatcher) {
            screenLockAttemptDao.update(attempt)
        }
    }
}
