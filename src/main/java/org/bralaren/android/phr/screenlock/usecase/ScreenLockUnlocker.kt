/*
 * Unlocks the screen either with a passcode or with a BiometricPrompt CryptoObject, delegating
 * each path to ScreenLockRepository. Both unlock methods bracket their repository call with
 * signalBusy and a finally-run waitForIdle on GlobalIdlingRegistry.
 */
package org.bralaren.android.phr.screenlock.usecase

import androidx.biometric.BiometricPrompt
import javax.crypto.Cipher
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.util.GlobalIdlingRegistry

class ScreenLockUnlocker(private val screenLockRepository: ScreenLockRepository) {
    suspend fun unlockWithPassword(passcode: CharArray) {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            screenLockRepository.unlockWithPasscode(passcode)
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }

    /**
     * Unlike the unlock methods, this calls createEncryptCipher directly, with no registry calls
     * around it.
     */
    suspend fun prepareBiometricCipher() : Cipher {
        return screenLockRepository.createEncryptCipher()
    }

    suspend fun unlockWithBiometric(cryptoObject: BiometricPrompt.CryptoObject) {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            screenLockRepository.unlockWithBiometricCrypto(cryptoObject)
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }
}
