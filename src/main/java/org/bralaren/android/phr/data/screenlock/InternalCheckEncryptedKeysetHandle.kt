package org.bralaren.android.phr.data.screenlock

import java.security.GeneralSecurityException
import java.util.Arrays

import com.google.crypto.tink.Aead
import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient

/**
 *  The method first reads the keyset from `keysetBytes`, decrypting it with
 *  the Android Keystore master key "android-keystore://screen_lock_repo_master_key",
 *  and gets the keyset's primitive.
 *
 *  Then, it attempts to decrypt the `tinkEncryptedTestData` from the `screenLock`
 *  object with that primitive, using the `salt` value from the `screenLock` object.
 *  If this decryption fails, it throws a `PasscodeFailedTestDecrypt` exception.
 *
 *  Next, it compares the decrypted test data with the original test data stored in
 *  the `screenLock` object. If they do not match, it throws a
 *  `PasscodeFailedTestDecrypt` exception.
 *
 */
internal fun internalCheckEncryptedKeysetHandle(keysetBytes: ByteArray, screenLock: ScreenLock) {
    val aead = KeysetHandle.read(
        BinaryKeysetReader.withBytes(keysetBytes),
        AndroidKeystoreKmsClient.getOrGenerateNewAeadKey("android-keystore://screen_lock_repo_master_key")
    ).getPrimitive(Aead::class.java)

    val checkData = try {
        aead.decrypt(screenLock.tinkEncryptedTestData, screenLock.salt)
    } catch (e: GeneralSecurityException) {
        throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt("Test data could not be decrypted")
    }

    if (!Arrays.equals(screenLock.testData, checkData)) {
        throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt("Decrypted test data does not match expected value")
    }
}
