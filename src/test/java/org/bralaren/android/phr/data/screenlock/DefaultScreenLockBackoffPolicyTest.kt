/*
 * Feeds lists of failed attempts into DefaultScreenLockBackoffPolicy.computeBackoff, with limits
 * of 25 PIN and 5 biometric attempts. The tests check the retry delay, the attempts left and the
 * lockout flags of the resulting backoff.
 */
package org.bralaren.android.phr.data.screenlock

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultScreenLockBackoffPolicyTest {
    private val policy = DefaultScreenLockBackoffPolicy(maxPinAttempts = 25, maxBiometricAttempts = 5)

    private fun failure(method: ScreenLockAttempt.LockMethod, at: Long) =
        ScreenLockAttempt(identifier = "attempt-$at", attemptDate = Date(at), lockMethod = method, didSucceed = false)

    @Test
    fun sevenPinFailuresBlockRetryForAMinuteAfterTheLatestOne() {
        // Failures at 1,000 to 7,000 ms; the latest one at 7,000 opens retry at 7,000 + 60,000 =
        // 67,000, so 10,000 is still blocked and 25 − 7 = 18 PIN attempts remain.
        val attempts = (1..7).map { failure(ScreenLockAttempt.LockMethod.PIN, it * 1_000L) }

        val backoff = policy.computeBackoff(Date(10_000), attempts)

        assertEquals(Date(7_000 + 60_000), backoff.canReattemptPinAfter)
        assertFalse(backoff.isReattemptAllowed(Date(10_000)))
        assertTrue(backoff.isReattemptAllowed(Date(67_000)))
        assertEquals(18, backoff.pinAttemptsRemaining)
        assertFalse(backoff.isPinLockedOut)
    }

    @Test
    fun biometricFailuresLockOutBiometricsWithoutDelayingThePin() {
        // Five biometric failures reach the limit of 5. Biometrics are locked out, but the PIN
        // keeps all 25 attempts and carries no delay.
        val attempts = (1..5).map { failure(ScreenLockAttempt.LockMethod.BIOMETRIC, it * 1_000L) }

        val backoff = policy.computeBackoff(Date(10_000), attempts)

        assertTrue(backoff.isBiometricLockedOut)
        assertTrue(backoff.isReattemptAllowed(Date(10_000)))
        assertEquals(25, backoff.pinAttemptsRemaining)
    }
}
