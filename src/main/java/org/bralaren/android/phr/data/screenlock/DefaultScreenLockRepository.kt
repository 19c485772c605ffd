package org.bralaren.android.phr.data.screenlock

import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime

class DefaultScreenLockRepository {

    /**
     * Attempts to authenticate and unlock the PHR's local storage using a PIN/password/passcode.
     *
     * @param passcode The PIN/password/passcode entered by the user
     * @throws ScreenLockRepositoryError.BackoffRequired If reattempt candidate is not yet allowed based on backoff policy
     * @throws ScreenLockRepositoryError.Unlocked If the local storage is already unlocked
     * @throws ScreenLockRepositoryError.SynchronizedTimeError If synchronized time is not available
     */
    @Throws
    suspend fun unlockWithPasscode(passcode: CharArray) {
        // A false isDeviceSecure is reported as already unlocked, so no time lookup or backoff
        // check runs in that case.
        return when (isDeviceSecure) {
            true -> {
                // Backoff is judged against synchronized time, not the device clock; without it
                // nothing is attempted.
                val serverTime = SynchronizedTime.now()
                    ?: throw ScreenLockRepositoryError.SynchronizedTimeError(
                        "Cannot access server time"
                    )

                val backoff = computeBackoff(serverTime)
                // The passcode is never checked while backoff disallows a retry at serverTime.
                backoff.takeIf { it.isReattemptAllowed(serverTime) }
                    ?: throw ScreenLockRepositoryError.BackoffRequired(
                        backoff = backoff,
                        message = "Cannot attempt passcode due to backoff policy"
                    )

                val keyset = handleUnlockAction(
                    `when` = serverTime,
                    lockMethod = ScreenLockAttempt.LockMethod.PIN
                ) {
                    internalCheckPasscode(passcode = passcode)
                }

                // The keyset is stored before UNLOCKED is emitted, so observers never see UNLOCKED
                // ahead of the keyset.
                setDecryptedKeyset(keyset = keyset)

                statusFlow.emit(ScreenLockStatus.UNLOCKED)
            }

            false -> throw ScreenLockRepositoryError.Unlocked(
                message = "Already unlocked"
            )
        }
    }

    /**
     * Updates the supplied screen lock.
     */
    suspend fun updatePasscode(lock: ScreenLock) {
        dataSource.updateScreenLock(screenLock = lock)
    }
}
