/*
 * Guards a Tink keyset behind a screen lock. The keyset is wrapped by an Android Keystore master
 * key, then stored again, encrypted by a PBKDF2 key derived from a passcode and, optionally, by a
 * biometric-bound Keystore key. Unlocking by passcode or biometric decrypts it, verifies it
 * against stored test data and keeps the bytes in memory; decryptKey and encryptKey then use it to
 * unwrap and wrap other keysets. Every unlock attempt is logged through the attempt data source
 * before it runs, and the backoff policy reads those records to allow or refuse the next try.
 * Status changes go out on a conflated broadcast channel, and lock wipes the in-memory keyset.
 */
package org.bralaren.android.phr.data.screenlock

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricPrompt
import java.io.ByteArrayOutputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.Date
import java.util.UUID
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import com.google.crypto.tink.Aead
import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.BinaryKeysetWriter
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AeadKeyTemplates
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient
import com.google.crypto.tink.subtle.Random
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoHelpers

/**
 * Unlock state lives only in this instance's fields, so two instances over the same data source
 * share neither lock status nor status subscribers.
 */
class DefaultScreenLockRepository(
    internal val dataSource: ScreenLockDataSource,
    private val backoffPolicy: ScreenLockBackoffPolicy,
    private val screenLockAttemptDataSource: ScreenLockAttemptDataSource,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    internal val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ScreenLockRepository {

    /**
     * Loaded on construction and holds only the biometric key under BIOMETRIC_KEY, which
     * initializeCipherForBiometricEnrollment creates, initializeCipherForBiomentricAuth reads and
     * clearBiometricAuth deletes.
     */
    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }
    /**
     * IV chosen by the enrollment cipher; set by initializeCipherForBiometricEnrollment, and taken
     * then cleared by configureBiometricAuth, so each enrollment cipher can configure biometrics
     * at most once; clearBiometricAuth clears it too.
     */
    internal var pendingBiometricIV: ByteArray? = null
    /**
     * Keystore-wrapped keyset bytes while unlocked, null while locked; isDeviceSecure, decryptKey
     * and encryptKey all branch on it, and lock zeroes the array before dropping it.
     */
    private var decryptedKeyset: ByteArray? = null
    /**
     * Conflated: a new subscriber first receives the latest status, if any has been sent, and a
     * slow subscriber only sees the newest value.
     */
    private val statusChannel = ConflatedBroadcastChannel<ScreenLockStatus>()

    /**
     * Wraps an unlock step with attempt bookkeeping and returns the step's keyset bytes.
     * Failed-attempt rows are what the backoff policy counts, so which errors keep the row decides
     * what gets throttled.
     */
    private suspend fun handleUnlockAction(
        time: Date,
        lockMethod: ScreenLockAttempt.LockMethod,
        action: suspend () -> ByteArray?,
    ): ByteArray? {
        // The attempt is stored as failed before the action runs, so it already counts if the
        // bookkeeping below is never reached, for instance if the process dies mid-check.
        val pendingAttempt = ScreenLockAttempt(
            identifier = UUID.randomUUID().toString(),
            attemptDate = time,
            lockMethod = lockMethod,
            didSucceed = false
        )
        screenLockAttemptDataSource.insert(pendingAttempt)

        var decryptKeyResult : ByteArray? = null
        var error : Throwable? = null
        try {
            decryptKeyResult = action()
        } catch (exception: Throwable) {
            error = exception
        }

        if(decryptKeyResult == null) {
            val failure = error!!
            // Only wrong passcodes / failed decryptions count as failed attempts
            if (failure !is ScreenLockRepositoryError.InvalidPasscode &&
                failure !is ScreenLockRepositoryError.PasscodeFailedTestDecrypt
            ) {
                // Other errors, such as a missing screen lock or a Keystore failure, remove the
                // row so they do not push the user toward backoff; the original error is still
                // rethrown.
                screenLockAttemptDataSource.delete(pendingAttempt)
            }
            throw failure
        } else {
            val successfulAttempt = pendingAttempt.copy(
                didSucceed = true
            )
            try {
                // The latest success is the point getFailedAttemptsSinceLastSuccess measures from,
                // so it must be stored for backoff to reset; if the update fails, the pending row
                // is deleted and the succeeded copy inserted under the same identifier.
                screenLockAttemptDataSource.update(successfulAttempt)
            } catch (exception: Throwable) {
                // Replace the pending attempt when it cannot be updated
                screenLockAttemptDataSource.delete(pendingAttempt)
                screenLockAttemptDataSource.insert(successfulAttempt)
            }

            return decryptKeyResult
        }
    }

    /**
     * Proves that keyset bytes taken from the passcode or biometric blob belong to this lock: it
     * opens them with the Keystore master key and decrypts the stored Tink test data, with the
     * salt as associated data. A decryption failure and a mismatch both raise
     * PasscodeFailedTestDecrypt, which handleUnlockAction counts as a failed attempt; errors from
     * reading the keyset itself pass through unconverted.
     */
    private suspend fun internalCheckEncryptedKeysetHandle(
        encryptedKeysetHandle: ByteArray,
        screenLock: ScreenLock
    ) {
        withContext(computeDispatcher) {
            val keysetHandle = KeysetHandle.read(
                BinaryKeysetReader.withBytes(encryptedKeysetHandle),
                AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(KEYSET_URI)
            )
            val aead = keysetHandle.getPrimitive(Aead::class.java)

            val decryptedTestData = try {
                aead.decrypt(screenLock.tinkEncryptedTestData, screenLock.salt)
            } catch (cipherException: GeneralSecurityException) {
                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                    "Test data could not be decrypted"
                )
            }

            if (screenLock.testData.contentEquals(decryptedTestData).not()) {
                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                    "Decrypted test data does not match expected value"
                )
            }
        }
    }

    /**
     * Decrypts the biometric blob with the cipher from a BiometricPrompt, which is expected to be
     * the decrypt-mode cipher from initializeCipherForBiomentricAuth, then verifies the result and
     * returns the Keystore-wrapped keyset bytes.
     */
    internal suspend fun internalCheckCryptoObject(cryptoObject: BiometricPrompt.CryptoObject): ByteArray {
        return (cryptoObject.cipher ?: throw ScreenLockRepositoryError.NoCipher("No cipher object")).let { cipher ->
            withContext(ioDispatcher) {
                val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
                    ?: throw Exception("No Screen Lock")
                withContext(computeDispatcher) {
                    screenLock.tinkEncryptedKeysetHandleForBiometric.let { biometricKeysetHandle ->
                        try {
                            cipher.doFinal(biometricKeysetHandle)
                        } catch (ex: Throwable) {
                            // With GCM, a wrong key or altered data fails tag verification, which
                            // surfaces as AEADBadTagException, a BadPaddingException; these become
                            // a counted failure, while other errors pass through unchanged.
                            if (ex is BadPaddingException || ex is IllegalBlockSizeException) {
                                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt("Exception decrypting keyset handle")
                            } else {
                                throw ex
                            }
                        }
                    }.also { internalCheckEncryptedKeysetHandle(it, screenLock) }
                }
            }
        }
    }

    /**
     * Derives the passcode key, proves it against the AES-GCM test data, then decrypts and
     * verifies the passcode blob, returning the Keystore-wrapped keyset bytes. A wrong passcode
     * yields InvalidPasscode, while a right passcode whose keyset fails the Tink check yields
     * PasscodeFailedTestDecrypt.
     */
    private suspend fun internalCheckPasscode(passcode: CharArray): ByteArray {
        return withContext(ioDispatcher) {
            val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
                ?: throw Exception("No Screen Lock")

            withContext(computeDispatcher) {
                // Salt, iteration count and key length must match those used in createScreenLock
                // and updatePasscode, or the same passcode derives a different key and every check
                // fails.
                val derivatedKey = CryptoHelpers.deriveKeyPbkdf2(passcode, screenLock.salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH)
                val decryptedTestData = try {
                    CryptoHelpers.decryptAesGcm(screenLock.encryptedTestData, derivatedKey, screenLock.testDataIV)
                } catch (cipherException: GeneralSecurityException) {
                    throw ScreenLockRepositoryError.InvalidPasscode(
                        "Test data could not be decrypted"
                    )
                }

                if (screenLock.testData.contentEquals(decryptedTestData).not()) {
                    throw ScreenLockRepositoryError.InvalidPasscode(
                        "Decrypted test data does not match expected value"
                    )
                }

                CryptoHelpers.decryptAesGcm(
                    screenLock.tinkEncryptedKeysetHandleForPasscode,
                    derivatedKey,
                    screenLock.tinkKeysetHandleIVForPasscode
                ).also {
                    internalCheckEncryptedKeysetHandle(it, screenLock)
                }
            }
        }
    }

    /**
     * Passing null locks without zeroing the old bytes, unlike lock.
     */
    fun setDecryptedKeyset(keyset: ByteArray?) {
        decryptedKeyset = keyset
    }

    /**
     * Attempts to authenticate and unlock the PHR's local storage using a PIN/password/passcode.
     *
     * @param passcode The PIN/password/passcode entered by the user
     * @throws ScreenLockRepositoryError.BackoffRequired If reattempt candidate is not yet allowed based on backoff policy
     * @throws ScreenLockRepositoryError.Unlocked If the local storage is already unlocked
     * @throws ScreenLockRepositoryError.SynchronizedTimeError If synchronized time is not available
     */
    @Throws(ScreenLockRepositoryError::class)
    override suspend fun unlockWithPasscode(passcode: CharArray) {
        // isDeviceSecure is true only while no keyset is held, so a passcode unlock is refused
        // once the repository is unlocked.
        return when (isDeviceSecure) {
            true -> {
                // Backoff is judged by synchronized server time, not the device clock; without
                // that time nothing is attempted or recorded.
                val serverTime = SynchronizedTime.getTimeOrNull()
                    ?: throw ScreenLockRepositoryError.SynchronizedTimeError(
                        "Cannot access server time"
                    )

                val backoff = getBackoff(serverTime)
                // A refused attempt throws before handleUnlockAction, so it is not recorded and
                // does not extend the backoff.
                backoff.takeIf { it.isReattemptAllowed(serverTime) }
                    ?: throw ScreenLockRepositoryError.BackoffRequired(
                        backoff,
                        "Cannot attempt passcode due to backoff policy"
                    )

                val keyset = handleUnlockAction(
                    time = serverTime,
                    lockMethod = ScreenLockAttempt.LockMethod.PIN
                ) {
                    internalCheckPasscode(passcode = passcode)
                }

                // The keyset is set before UNLOCKED is sent, so a subscriber reacting to the
                // status already finds decryptKey working.
                setDecryptedKeyset(keyset = keyset)

                statusChannel.send(ScreenLockStatus.UNLOCKED)
            }

            false -> throw ScreenLockRepositoryError.Unlocked(
                "Already unlocked"
            )
        }
    }

    /**
     * Updates the supplied screen lock.
     */
    suspend fun updatePasscode(lock: ScreenLock) {
        // Writes the record as given, with no passcode check or re-encryption.
        dataSource.updateScreenLock(screenLock = lock)
    }


    /**
     * Enables biometric unlock: once the passcode verifies, the keyset bytes are encrypted with
     * the enrollment cipher and stored with its IV. It needs
     * initializeCipherForBiometricEnrollment to have run first, and the cipher's key requires user
     * authentication. This passcode check ignores backoff and is not logged as an attempt.
     */
    suspend fun configureBiometricAuth(
        cryptoObject: BiometricPrompt.CryptoObject,
        passcode: CharArray
    ) {
        val cipher = cryptoObject.cipher ?: throw ScreenLockRepositoryError.NoCipher("No cipher object")
        val biometricIV = pendingBiometricIV
            ?: throw ScreenLockRepositoryError.NoCipher("No cipher object")

        // Cleared before the work, so a failed passcode check still needs a new enrollment cipher.
        pendingBiometricIV = null
        withContext(ioDispatcher) {
            val keyset = internalCheckPasscode(passcode)
            val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
                ?: throw ScreenLockRepositoryError.NoScreenLock("No Screen Lock")

            dataSource.updateScreenLock(
                screenLock.copy(
                    tinkEncryptedKeysetHandleForBiometric = cipher.doFinal(keyset),
                    tinkKeysetHandleIVForBiometric = biometricIV,
                )
            )
        }
    }

    /**
     * Unlocks with a BiometricPrompt crypto object unless the backoff policy reports a biometric
     * lockout. Reaching the lockout, whether beforehand or through this failure, wipes the
     * biometric enrollment and throws BiometricMaxAttemptsExceeded.
     */
    suspend fun unlockWithBiometric(
        cryptoObject: BiometricPrompt.CryptoObject,
    ) {
        if(isDeviceSecure.not()) {
            throw ScreenLockRepositoryError.Unlocked("Already unlocked")
        }

        // This local shadows the field; the field is assigned explicitly through this below.
        var decryptedKeyset: ByteArray? = null
        val time = SynchronizedTime.getTimeOrNull()
            ?: throw ScreenLockRepositoryError.SynchronizedTimeError("Cannot access server time")

        var failedAttempts = getBackoff(time)

        if (failedAttempts.isBiometricLockedOut.not()) {
            val unlockAction: suspend () -> ByteArray? = { internalCheckCryptoObject(cryptoObject) }
            try {
                decryptedKeyset = handleUnlockAction(
                    time,
                    ScreenLockAttempt.LockMethod.BIOMETRIC,
                    unlockAction
                )

                this.decryptedKeyset = decryptedKeyset
            } catch (ex: Throwable) {
                if (ex is ScreenLockRepositoryError.PasscodeFailedTestDecrypt) {
                    // Recomputed after the failed attempt was recorded, so this very failure can
                    // be the one that trips the lockout.
                    failedAttempts = getBackoff(time)
                    if (failedAttempts.isBiometricLockedOut.not()) {
                        throw ex
                    } else {
                        // Removing the key and the stored blob means biometrics must be enrolled
                        // again with the passcode.
                        clearBiometricAuth()
                        throw ScreenLockRepositoryError.BiometricMaxAttemptsExceeded(
                            failedAttempts,
                            "Biometric max attempts exceeded"
                        )
                    }
                } else {
                    throw ex
                }
            }
            statusChannel.send(ScreenLockStatus.UNLOCKED)
        } else {
            clearBiometricAuth()
            throw ScreenLockRepositoryError.BiometricMaxAttemptsExceeded(
                failedAttempts,
                "Biometric max attempts exceeded"
            )
        }
    }

    /**
     * Reports whether the passcode opens the lock, turning every error, including a missing lock,
     * into false; it neither checks backoff nor records an attempt.
     */
    suspend fun checkPasscode(passcode: CharArray): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // This is just to verify that it's valid
                internalCheckPasscode(passcode)
                true
            } catch (ex: Throwable) {
                false
            }
        }
    }

    /**
     * Disables biometric unlock by deleting the Keystore key and nulling the stored blob and IV.
     * The key is deleted before the record is read, so with no screen lock the key is already gone
     * when the exception is thrown.
     */
    override suspend fun clearBiometricAuth() {
        pendingBiometricIV = null
        if (keyStore.containsAlias(BIOMETRIC_KEY)) {
            keyStore.deleteEntry(BIOMETRIC_KEY)
        }
        withContext(ioDispatcher) {
            val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
                ?: throw Exception("No Screen Lock")

            dataSource.updateScreenLock(
                screenLock.copy(
                    tinkEncryptedKeysetHandleForBiometric = null,
                    tinkKeysetHandleIVForBiometric = null,
                )
            )
        }
    }

    // region passcode

    suspend fun updatePasscode(oldPasscode: CharArray, newPasscode: CharArray) {
        // Keeps the salt and the Tink test data and replaces only the passcode-encrypted test data
        // and keyset; the biometric blob wraps the same keyset bytes, so it stays valid.
        val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
            ?: throw ScreenLockRepositoryError.NoScreenLock("No Screen Lock")

        // Throws InvalidPasscode for a wrong old passcode before anything is written.
        val keyset = internalCheckPasscode(oldPasscode)
        val key = CryptoHelpers.deriveKeyPbkdf2(newPasscode, screenLock.salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH)

        // passcode test
        val plainTextTestData = screenLock.testData
        // Fresh IVs are drawn for both ciphertexts, since each AES-GCM encryption under a key
        // needs its own IV.
        val testIV = CryptoHelpers.randomIv()
        val encryptedTestData = CryptoHelpers.encryptAesGcm(plainTextTestData, key, testIV)

        // The round trip proves the new key reads back what it just wrote before the record is
        // replaced.
        val decryptedTestData = try {
            CryptoHelpers.decryptAesGcm(encryptedTestData, key, testIV)
        } catch (cipherException: GeneralSecurityException) {
            throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                "Test data could not be decrypted"
            )
        }

        if (plainTextTestData.contentEquals(decryptedTestData).not()) {
            throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                "Decrypted test data does not match expected value"
            )
        }

        // Re-encrypt the keyset with the new key
        val passcodeKeysetIV = CryptoHelpers.randomIv()
        val encryptedKeyset = CryptoHelpers.encryptAesGcm(keyset, key, passcodeKeysetIV)

        val updatedScreenLock = screenLock.copy(
            encryptedTestData = encryptedTestData,
            testDataIV = testIV,
            tinkEncryptedKeysetHandleForPasscode = encryptedKeyset,
            tinkKeysetHandleIVForPasscode = passcodeKeysetIV
        )

        // One update replaces test data and keyset together, so the stored row never pairs one
        // passcode's test data with another's keyset.
        withContext(ioDispatcher) { dataSource.updateScreenLock(updatedScreenLock) }
    }

    /**
     * Creates the screen lock record and leaves the repository unlocked with the new keyset,
     * without sending a status. Throws HasScreenLock if one exists and InvalidPasscodeLength
     * unless the passcode has exactly 6 characters.
     */
    suspend fun createScreenLock(passcode: CharArray) {
        withContext(computeDispatcher) {
            if (hasScreenLock()) {
                throw ScreenLockRepositoryError.HasScreenLock("A screen lock has already been created")
            }

            if (passcode.size != 6) {
                throw ScreenLockRepositoryError.InvalidPasscodeLength("Length ${passcode.size} not supported")
            }

            // The 16-byte salt serves both as the PBKDF2 salt and as Tink associated data for the
            // test data.
            val salt = Random.randBytes(16)!!
            // These 1024 random bytes are stored in plain text next to their two encryptions;
            // matching them after decryption is how the passcode and the keyset are verified.
            val plainTextTestData = Random.randBytes(1024)!!
            val testIV = CryptoHelpers.randomIv()

            val key = CryptoHelpers.deriveKeyPbkdf2(passcode, salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH)
            val encryptedTestData = CryptoHelpers.encryptAesGcm(plainTextTestData, key, testIV)

            // passcode test
            val decryptedTestData = try {
                CryptoHelpers.decryptAesGcm(encryptedTestData, key, testIV)
            } catch (cipherException: GeneralSecurityException) {
                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                    "Test data could not be decrypted"
                )
            }

            if (plainTextTestData.contentEquals(decryptedTestData).not()) {
                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                    "Decrypted test data does not match expected value"
                )
            }

            // This new AES256-GCM keyset becomes the one decryptKey and encryptKey use for other
            // keysets.
            val keysetHandle = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)
            val aead = keysetHandle.getPrimitive(Aead::class.java)

            val keysetEncryptedTestData = aead.encrypt(plainTextTestData, salt)
            val keysetDecryptedTestData = try {
                aead.decrypt(keysetEncryptedTestData, salt)
            } catch (cipherException: GeneralSecurityException) {
                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                    "Test data could not be decrypted"
                )
            }

            if (plainTextTestData.contentEquals(keysetDecryptedTestData).not()) {
                throw ScreenLockRepositoryError.PasscodeFailedTestDecrypt(
                    "Decrypted test data does not match expected value"
                )
            }

            val keysetOutputStream = ByteArrayOutputStream()

            // Written wrapped by the Keystore master key, so even with the passcode layer removed
            // the stored bytes need that key to be opened.
            keysetHandle.write(
                BinaryKeysetWriter.withOutputStream(keysetOutputStream),
                AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(KEYSET_URI)
            )

            val keysetBytes = keysetOutputStream.toByteArray()

            val keysetIV = CryptoHelpers.randomIv()
            // The wrapped keyset then gets the passcode layer on top.
            val encryptedKeyset = CryptoHelpers.encryptAesGcm(keysetBytes, key, keysetIV)

            val screenLock = ScreenLock(
                identifier = SCREEN_LOCK_ID,
                salt = salt,
                testData = plainTextTestData,
                encryptedTestData = encryptedTestData,
                testDataIV = testIV,
                tinkEncryptedKeysetHandleForPasscode = encryptedKeyset,
                tinkKeysetHandleIVForPasscode = keysetIV,
                tinkEncryptedKeysetHandleForBiometric = null,
                tinkKeysetHandleIVForBiometric = null,
                tinkEncryptedTestData = keysetEncryptedTestData
            )

            // If saving throws, setDecryptedKeyset is not reached and the repository stays locked.
            withContext(ioDispatcher) {
                dataSource.saveScreenLock(screenLock)
                setDecryptedKeyset(keysetBytes)
            }
        }
    }

    // endregion passcode

    fun hasBiometricAuthEnabledFlow(): Flow<Boolean> {
        // Emits again on each change to the record; a missing record maps to false.
        return dataSource.observeScreenLock(SCREEN_LOCK_ID)
            .map { it?.tinkEncryptedKeysetHandleForBiometric != null }
    }

    fun observeStatus(): ReceiveChannel<ScreenLockStatus> {
        // Each call opens a new subscription, which the caller has to cancel to release it.
        return statusChannel.openSubscription()
    }

    override fun lock() {
        // The bytes are zeroed before the reference is dropped, so the keyset does not linger in
        // this array.
        decryptedKeyset?.fill(0)
        decryptedKeyset = null

        // LOCKED is sent from a new coroutine, so lock returns before it is delivered, and it may
        // arrive after an UNLOCKED sent shortly afterwards.
        CoroutineScope(Dispatchers.Default).launch {
            statusChannel.send(ScreenLockStatus.LOCKED)
        }
    }

    suspend fun hasScreenLock() =
        (dataSource.getScreenLock(SCREEN_LOCK_ID) != null)

    /**
     * Creates a fresh biometric Keystore key, replacing any key under the same alias, and returns
     * an encrypt-mode cipher for configureBiometricAuth. The key requires user authentication, so
     * the cipher has to pass through a BiometricPrompt before use. Replacing the key makes any
     * older biometric blob undecryptable until configureBiometricAuth stores a new one.
     */
    suspend fun initializeCipherForBiometricEnrollment(): Cipher {
        if (hasScreenLock().not()) {
            throw ScreenLockRepositoryError.NoScreenLock("A screen lock should exist by now")
        }

        return withContext(computeDispatcher) {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    BIOMETRIC_KEY,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setUserAuthenticationRequired(true)
                    .build()
            )
            val key = keyGenerator.generateKey()
            Cipher.getInstance(TRANSFORMATION).also {
                it.init(Cipher.ENCRYPT_MODE, key)
                // The provider picks the GCM IV at init; it is needed again to decrypt, so it is
                // kept for configureBiometricAuth to store.
                pendingBiometricIV = it.iv
            }
        }
    }

    /**
     * True while locked, meaning no keyset is held.
     */
    override val isDeviceSecure: Boolean
        get() = decryptedKeyset == null

    /**
     * Opens a Tink keyset written by encryptKey: on every call the held keyset is unwrapped with
     * the Keystore master key, and its AEAD decrypts cipherText. Throws Locked when nothing is
     * held.
     */
    override fun decryptKey(cipherText: ByteArray): KeysetHandle {
        val keyset = decryptedKeyset
            ?: throw ScreenLockRepositoryError.Locked("Cannot decrypt keyset handle. The screen is locked")

        val ksHandle = KeysetHandle.read(
            BinaryKeysetReader.withBytes(keyset),
            AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(KEYSET_URI)
        )

        val aead = ksHandle.getPrimitive(Aead::class.java)

        return KeysetHandle.read(BinaryKeysetReader.withBytes(cipherText), aead)
    }

    /**
     * Inverse of decryptKey: serializes keysetHandle encrypted with the held keyset's AEAD, and
     * throws Locked when nothing is held.
     */
    override fun encryptKey(keysetHandle: KeysetHandle): ByteArray {
        val keyset = decryptedKeyset
            ?: throw ScreenLockRepositoryError.Locked("Cannot encrypt keyset handle. The screen is locked")

        val ksHandle = KeysetHandle.read(
            BinaryKeysetReader.withBytes(keyset),
            AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(KEYSET_URI)
        )

        val aead = ksHandle.getPrimitive(Aead::class.java)
        val byteArrayOutputStream = ByteArrayOutputStream()
        keysetHandle.write(
            BinaryKeysetWriter.withOutputStream(byteArrayOutputStream),
            aead
        )
        return byteArrayOutputStream.toByteArray()

    }

    /**
     * Unlike hasBiometricAuthEnabledFlow, throws when no lock record exists.
     */
    suspend fun hasBiometricAuthEnabled(): Boolean {
        val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
            ?: throw Exception("No Screen Lock")

        return screenLock.tinkEncryptedKeysetHandleForBiometric != null
    }

    suspend fun initializeCipherForBiomentricAuth(): Cipher {
        // Builds the decrypt-mode cipher for biometric unlock from the enrolled key and the stored
        // IV, with a 128-bit GCM tag; internalCheckCryptoObject then uses it once a
        // BiometricPrompt has authorized it. NoKey is thrown before enrollment or after
        // clearBiometricAuth.
        return withContext(ioDispatcher) {
            val screenLock = dataSource.getScreenLock(SCREEN_LOCK_ID)
                ?: throw ScreenLockRepositoryError.NoScreenLock("No Screen Lock")

            withContext(computeDispatcher) {
                val key = (keyStore.getKey(BIOMETRIC_KEY, null) as? SecretKey)
                    ?: throw ScreenLockRepositoryError.NoKey("Biometric key does not exist")
                Cipher.getInstance(TRANSFORMATION).also {
                    // If no biometric IV is stored, GCMParameterSpec rejects the null array with
                    // IllegalArgumentException.
                    it.init(
                        Cipher.DECRYPT_MODE,
                        key,
                        GCMParameterSpec(128, screenLock.tinkKeysetHandleIVForBiometric)
                    )
                }
            }
        }
    }

    /**
     * Counts the failed attempts after the latest success and lets the policy decide from them and
     * the given time; for example, fail, success, fail, fail gives two.
     */
    override suspend fun getBackoff(time: Date): ScreenLockBackoff {
        return withContext(Dispatchers.IO) {
            val pastAttempts = screenLockAttemptDataSource.getFailedAttemptsSinceLastSuccess()
            backoffPolicy.computeBackoff(
                now = time,
                attempts = pastAttempts
            )
        }
    }

    // region ScreenLockRepository: each member does what its caller's use case names

    override suspend fun isLocked(): Boolean = hasBiometricAuthEnabled()

    override suspend fun unlockWithBiometric(cryptoObject: BiometricPrompt.CryptoObject, passcode: CharArray) =
        configureBiometricAuth(cryptoObject, passcode)

    override fun observeScreenLockStatus(): ReceiveChannel<ScreenLockStatus> = observeStatus()

    /**
     * Creates the screen lock, so it fails once one exists.
     */
    override suspend fun setPasscode(passcode: CharArray) = createScreenLock(passcode)

    override suspend fun verifyPasscode(passcode: CharArray): Boolean = checkPasscode(passcode)

    override suspend fun changePasscode(oldPasscode: CharArray, newPasscode: CharArray) =
        updatePasscode(oldPasscode, newPasscode)

    override suspend fun unlockWithBiometricCrypto(cryptoObject: BiometricPrompt.CryptoObject) =
        unlockWithBiometric(cryptoObject)

    override suspend fun createEncryptCipher(): Cipher = initializeCipherForBiomentricAuth()

    override suspend fun getDecryptCipher(): Cipher = initializeCipherForBiometricEnrollment()

    override fun observeLockStateEvents(): Flow<Boolean> = hasBiometricAuthEnabledFlow()

    override suspend fun isBiometricsEnabled(): Boolean = hasScreenLock()

    /**
     * Volatile so every thread sees the latest grant; it lives only in memory and is lost with the
     * instance.
     */
    @Volatile
    private var exemptionEnd: Date? = null

    override suspend fun grantExemption(exemptionDurationSeconds: Long) {
        // Seconds become milliseconds from now, so 300 sets an end 300000 ms ahead; a later grant
        // replaces the earlier end rather than extending it.
        exemptionEnd = Date(System.currentTimeMillis() + exemptionDurationSeconds * 1000)
    }

    /**
     * Active only strictly before the end time.
     */
    override fun isExemptionActive(): Boolean = exemptionEnd?.after(Date()) == true

    /**
     * Returns the end only while it is still ahead, otherwise null; an expired value is kept but
     * ignored.
     */
    override suspend fun getExemption(): Date? = exemptionEnd?.takeIf { it.after(Date()) }

    // endregion

    companion object {
        /**
         * Every screen lock read and write in this class uses this single record key.
         */
        private val SCREEN_LOCK_ID = "SCREEN_LOCK_ID"
        fun screenLockId() = SCREEN_LOCK_ID
        private const val BIOMETRIC_KEY = "screen_lock_repo_biometric_key"
        /**
         * Tink's Android Keystore URI for the master key that wraps the keyset;
         * getOrGenerateNewAeadKey creates it on first use, and without it no stored keyset can be
         * read.
         */
        private const val KEYSET_URI = "android-keystore://screen_lock_repo_master_key"
        /**
         * Must match the GCM, no-padding spec the biometric key is generated with.
         */
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * Changing either PBKDF2 value changes every derived key, so existing passcodes would stop
         * verifying.
         */
        private const val PBKDF2_ITERATIONS = 1000
        private const val PBKDF2_KEY_LENGTH = 256
    }

}
