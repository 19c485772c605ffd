package org.bralaren.android.phr.data.screenlock

import javax.crypto.Cipher

import kotlinx.coroutines.withContext

import org.bralaren.android.common.util.CryptoHelpers

/**
 *  This method configures biometric authentication for the screen lock
 *  repository. It accepts a passcode, a cipher object, and an IV
 *  byte array as parameters.
 *
 *  The method first retrieves the ScreenLock object from a data source
 *  using DefaultScreenLockRepository.screenLockId() as the identifier. If the
 *  ScreenLock object is not found, it throws a
 *  `ScreenLockRepositoryError.NoScreenLock` exception.
 *
 *  Then, on the computeDispatcher, it performs the necessary cryptographic
 *  operations. It derives a key from the passcode and the screen lock's salt,
 *  decrypts the tinkEncryptedKeysetHandleForPasscode with that key and the
 *  tinkKeysetHandleIVForPasscode, and encrypts the decrypted keyset
 *  handle using the cipher object. It then copies the ScreenLock
 *  object with the encrypted keyset handle and IV for biometric
 *  authentication, and saves the updated ScreenLock object in the
 *  data source on the ioDispatcher.
 */
internal suspend fun DefaultScreenLockRepository.configureBiometricAuth(
    passcode: CharArray,
    cipher: Cipher,
    iv: ByteArray
) = withContext(computeDispatcher) {
    val screenLock = dataSource.getScreenLock(DefaultScreenLockRepository.screenLockId())
        ?: throw ScreenLockRepositoryError.NoScreenLock("No Screen Lock")

    withContext(computeDispatcher) {
        val key = CryptoHelpers.deriveKeyPbkdf2(
            passcode,
            screenLock.salt,
            1000,
            256
        )

        val handle = CryptoHelpers.decryptAesGcm(
            screenLock.tinkEncryptedKeysetHandleForPasscode,
            key,
            screenLock.tinkKeysetHandleIVForPasscode
        )

        val encrypted = cipher.doFinal(handle)

        val updated = screenLock.copy(
            tinkEncryptedKeysetHandleForBiometric = encrypted,
            tinkKeysetHandleIVForBiometric = iv
        )
        withContext(ioDispatcher) {
            dataSource.updateScreenLock(updated)
        }
    }
    return@withContext
}
