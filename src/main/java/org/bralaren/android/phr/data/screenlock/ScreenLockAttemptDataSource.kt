/*
 * Attempt storage that the repository records unlock tries through and reads failures from for
 * backoff.
 */
package org.bralaren.android.phr.data.screenlock

interface ScreenLockAttemptDataSource {
    suspend fun insert(attempt: ScreenLockAttempt)
    suspend fun update(attempt: ScreenLockAttempt)
    suspend fun delete(attempt: ScreenLockAttempt)
    suspend fun getFailedAttemptsSinceLastSuccess(): List<ScreenLockAttempt>
}
