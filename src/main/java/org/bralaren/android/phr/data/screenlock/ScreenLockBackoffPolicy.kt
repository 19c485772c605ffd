package org.bralaren.android.phr.data.screenlock

import java.util.Date

/**
 * Enforces a backoff policy for authentication via user input (pin and biometric auth attempts)
 */
interface ScreenLockBackoffPolicy {

    /**
     * Computes the backoff "state" with the given [attempts].
     * Implementations should expect the input to contain all attempts up to
     * the last success (if ever successful).
     *
     * @param[now] Timestamp the backoff is being calculated for.
     * @param[attempts] Lookback of user input-based screen lock attempts.
     * @return [ScreenLockBackoff] for the given [now].
     */
    fun computeBackoff(now: Date, attempts: List<ScreenLockAttempt>): ScreenLockBackoff
}
