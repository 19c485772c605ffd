package org.bralaren.android.phr.data.screenlock

import androidx.biometric.BiometricPrompt

/**
 *  This method checks the given crypto object; it is the action run when
 *  unlocking with biometrics.
 * @param cryptoObject representing the Cipher, Mac, or Signature object for crypto operations.
 */
internal suspend fun DefaultScreenLockRepository.unlockAction(cryptoObject: BiometricPrompt.CryptoObject) =
    internalCheckCryptoObject(cryptoObject)
