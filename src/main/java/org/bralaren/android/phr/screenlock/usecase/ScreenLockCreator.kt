/*
 * Sets the screen-lock passcode through ScreenLockRepository.setPasscode, bracketed by signalBusy
 * and waitForIdle on GlobalIdlingRegistry, where the finally block runs waitForIdle even if
 * setPasscode throws.
 */
package org.bralaren.android.phr.screenlock.usecase

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.util.GlobalIdlingRegistry

class ScreenLockCreator(private val screenLockRepository: ScreenLockRepository) {
    suspend fun createScreenLock(passcode: CharArray) {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            screenLockRepository.setPasscode(passcode)
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }
}
