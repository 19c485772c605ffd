package org.bralaren.android.phr.data.screenlock

import androidx.biometric.BiometricPrompt

/**
 *  Try calling the internalCheckCryptoObject method. If it succeeds,
 *  return true; if it fails, return false.
 */
internal suspend fun DefaultScreenLockRepository.checkBiometric(cryptoObject: BiometricPrompt.CryptoObject) : Boolean {
    try {
        internalCheckCryptoObject(cryptoObject)
    } catch (e: Throwable) {
        return false
    }

    return true
}
