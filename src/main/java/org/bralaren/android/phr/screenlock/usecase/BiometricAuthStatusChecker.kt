/*
 * Reports biometric status by returning the repository's isLocked result unchanged, with the call
 * bracketed by signalBusy and a finally-run waitForIdle on GlobalIdlingRegistry.
 */
package org.bralaren.android.phr.screenlock.usecase

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.util.GlobalIdlingRegistry

class BiometricAuthStatusChecker(private val screenLockRepository: ScreenLockRepository) {
    suspend fun hasBiometricAuthEnabled(): Boolean {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            return screenLockRepository.isLocked()
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }
}
