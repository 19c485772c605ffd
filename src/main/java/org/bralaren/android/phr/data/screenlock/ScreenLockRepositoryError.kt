/*
 * Puts every screen lock failure under one sealed Exception type, so a when over the type can be
 * exhaustive. Each subclass only passes its message string on to Exception. BackoffRequired keeps
 * its backoff as a property, so code that catches it can read the backoff.
 */
package org.bralaren.android.phr.data.screenlock

sealed class ScreenLockRepositoryError(s: String) : Exception(s) {
    class NoScreenLock(s: String) : ScreenLockRepositoryError(s)
    class HasScreenLock(s: String) : ScreenLockRepositoryError(s)
    class InvalidPasscodeLength(s: String) : ScreenLockRepositoryError(s)
    class PasscodeFailedTestDecrypt(s: String) : ScreenLockRepositoryError(s)
    class NoCipher(s: String) : ScreenLockRepositoryError(s)
    class InvalidPasscode(s: String) : ScreenLockRepositoryError(s)
    class Locked(s: String) : ScreenLockRepositoryError(s)
    class Unlocked(s: String) : ScreenLockRepositoryError(s)
    class NoKey(s: String) : ScreenLockRepositoryError(s)
    class SynchronizedTimeError(s: String) : ScreenLockRepositoryError(s)
    class BackoffRequired(val backoff: ScreenLockBackoff, s: String) : ScreenLockRepositoryError(s)
    class BiometricMaxAttemptsExceeded(backoff: ScreenLockBackoff, s: String) : ScreenLockRepositoryError(s)
}
