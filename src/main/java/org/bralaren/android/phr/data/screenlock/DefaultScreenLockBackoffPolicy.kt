/*
 * Turns a list of consecutive failed unlock attempts into remaining-attempt counts and a PIN
 * lockout time. Failures are grouped by lock method. Only PIN failures drive the growing backoff,
 * which is timed from the newest PIN failure, while biometric failures only lower their own
 * remaining count.
 */
package org.bralaren.android.phr.data.screenlock

import java.util.Date
import org.threeten.bp.Duration

class DefaultScreenLockBackoffPolicy(
    private val maxPinAttempts: Int,
    private val maxBiometricAttempts: Int
) : ScreenLockBackoffPolicy {
  override fun computeBackoff(
      now: Date,
      consecutiveFailures: List<ScreenLockAttempt>
  ): ScreenLockBackoff {
    val attemptsByMethod = consecutiveFailures.groupBy({ it.lockMethod }) { it }
    val pinAttempts = attemptsByMethod.getOrDefault(ScreenLockAttempt.LockMethod.PIN, listOf())
    val biometricAttempts =
        attemptsByMethod.getOrDefault(ScreenLockAttempt.LockMethod.BIOMETRIC, listOf())
    // This goes negative once failures exceed maxPinAttempts.
    val pinAttemptsRemaining = maxPinAttempts - pinAttempts.size
    // Ranges are checked in order. If maxPinAttempts is below 21, the last range is empty and 21
    // or more failures fall to else. With maxPinAttempts 25, 8 failures give one minute and 26
    // give 36500 days.
    val reattemptDuration =
        when (pinAttempts.size) {
          in 0..6 -> Duration.ZERO
          in 7..10 -> Duration.ofMinutes(1)
          in 11..12 -> Duration.ofMinutes(15)
          in 13..15 -> Duration.ofHours(1)
          in 16..20 -> Duration.ofHours(12)
          in 21..maxPinAttempts -> Duration.ofDays(1)
          else -> Duration.ofDays(36500)
        }

    val mostRecentAttempt = pinAttempts.maxByOrNull { it.attemptDate }
    // With no PIN failures the PIN may be retried at now. Otherwise, with the newest failure at T
    // and 8 failures, the retry time is T plus 60,000 ms.
    val reattemptAfter =
        mostRecentAttempt?.let { Date(it.attemptDate.time + reattemptDuration.toMillis()) } ?: now

    return ScreenLockBackoff(
        biometricAttemptsRemaining = maxBiometricAttempts - biometricAttempts.size,
        pinAttemptsRemaining = pinAttemptsRemaining,
        consecutivePinAttemptFailures = pinAttempts.size,
        canReattemptPinAfter = reattemptAfter,
        currentPinBackoffDuration = reattemptDuration
    )
  }
}
