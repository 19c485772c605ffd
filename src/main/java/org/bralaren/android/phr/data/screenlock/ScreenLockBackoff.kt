package org.bralaren.android.phr.data.screenlock

import java.util.Date

import org.threeten.bp.Duration

/**
 * Computed backoff status for user input-based authentication (pin and biometric auth attempts)
 *
 * @property[biometricAttemptsRemaining] Attempts remaining until biometric authentication locked out.
 * @property[pinAttemptsRemaining] Attempts remaining until pin authentication locked out.
 * @property[consecutivePinAttemptFailures] Consecutive pin failures currently recorded
 * @property[canReattemptPinAfter] ASAP datetime when the user is able to reattempt authentication.
 * @property[currentPinBackoffDuration] Current pin backoff duration.
 */
data class ScreenLockBackoff(
    private val biometricAttemptsRemaining: Int,
    val pinAttemptsRemaining: Int,
    val consecutivePinAttemptFailures: Int,
    val canReattemptPinAfter: Date,
    val currentPinBackoffDuration: Duration
) {

    /**
     * Zero or negative both count as locked out, so a count that drops below zero still locks.
     */
    val isBiometricLockedOut: Boolean
        get() = biometricAttemptsRemaining <= 0

    val isPinLockedOut: Boolean
        get() = pinAttemptsRemaining <= 0

    /**
     * Inclusive: a retry is allowed at exactly canReattemptPinAfter. This is checked separately
     * from isPinLockedOut.
     */
    fun isReattemptAllowed(now: Date) =
        now >= canReattemptPinAfter
}
