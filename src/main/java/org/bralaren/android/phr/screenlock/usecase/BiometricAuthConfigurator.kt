/*
 * Wraps three repository operations for setting up and removing biometric unlock, each delegating
 * straight to ScreenLockRepository. Every method calls signalBusy on the shared
 * GlobalIdlingRegistry before the repository call and waitForIdle in a finally block, so the
 * second call still runs when the repository throws.
 */
package org.bralaren.android.phr.screenlock.usecase

import androidx.biometric.BiometricPrompt
import javax.crypto.Cipher
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.util.GlobalIdlingRegistry

class BiometricAuthConfigurator(private val screenLockRepository: ScreenLockRepository) {
    /**
     * The passcode array is handed to the repository as is, and this method neither clears nor
     * copies it.
     */
    suspend fun configureBiometricAuth(cryptoObject: BiometricPrompt.CryptoObject, passcode: CharArray) {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            screenLockRepository.unlockWithBiometric(cryptoObject, passcode)
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }

    suspend fun initializeCipherForBiometricEnrollment() : Cipher {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            return screenLockRepository.getDecryptCipher()
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }

    suspend fun clearBiometricAuth() {
        GlobalIdlingRegistry.INSTANCE.signalBusy()
        try {
            screenLockRepository.clearBiometricAuth()
        } finally {
            GlobalIdlingRegistry.INSTANCE.waitForIdle()
        }
    }
}
