package org.bralaren.android.phr.data.screenlock

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 *  This method is used to initialize the encryption for biometric enrollment.
 *  It sets the `pendingBiometricIV` variable to null and checks if the
 *  keyStore already contains the "screen_lock_repo_biometric_key" alias. If it
 *  does, it deletes the entry.
 *
 *  The method then creates a `KeyGenParameterSpec` for the new key with
 *  the specified alias. The key will be used for both encryption and decryption,
 *  and will use the AES block cipher in GCM mode with a 256-bit keysize. It will
 *  require user authentication and, on devices running Android N or later,
 *  it will be invalidated if a new biometric authentication enrollment is added.
 *
 *  Next, the method creates a new `KeyGenerator` instance with the "AES" algorithm
 *  and "AndroidKeyStore" provider. It initializes the generator with the
 *  `KeyGenParameterSpec` and generates a new secret key.
 *
 *  The method then creates a `Cipher` instance with the "AES/GCM/NoPadding" transformation,
 *  initializes it with the encryption mode and the secret key, and saves the IV of the
 *  cipher in the `pendingBiometricIV` variable.
 *
 *  Finally, the method returns the initialized cipher.
 */
internal fun DefaultScreenLockRepository.initializeCipherForBiometricEnrollment() : Cipher {
    pendingBiometricIV = null
    if (keyStore.containsAlias("screen_lock_repo_biometric_key")) {
        keyStore.deleteEntry("screen_lock_repo_biometric_key")
    }

    val builder = KeyGenParameterSpec.Builder(
        "screen_lock_repo_biometric_key",
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
    )
        .setKeySize(256)
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setUserAuthenticationRequired(true)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setInvalidatedByBiometricEnrollment(true)
    }
    val keyGenerator: KeyGenerator = KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
    )

    keyGenerator.init(builder.build())
    val key = keyGenerator.generateKey()

    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, key)

    pendingBiometricIV = cipher.iv

    return cipher
}
