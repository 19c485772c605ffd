package org.bralaren.android.common.util

import androidx.core.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException

/**
 * Manages a passphrase which is:
 * 1) Generated and returned if one does not already exist in storage.
 * 2) Loaded from storage using a Android KeyStore key and returned if it does exist.
 *
 * @param passphraseFilePath The path to the passphrase file.
 * @param passphraseLength The desired length of the passphrase.
 * @param androidKeystoreKmsKeyPath The path to the key used to wrap the passphrase to safely store it.
 */
class DatabasePassphraseManager(
    private val passphraseFilePath: String,
    private val passphraseLength: Int,
    private val androidKeystoreKmsKeyPath: String,
    private val cryptoProvider: CryptoProvider = DefaultCryptoProvider(),
    private val synchronizedAndroidKeystoreKmsClient: SynchronizedAndroidKeystoreKmsClientWrapper = SynchronizedAndroidKeystoreKmsClientWrapper()
) {
    companion object {
        /**
         * Passed as associated data on every encrypt and decrypt, so a stored passphrase only
         * decrypts with this exact value; changing it makes existing files unreadable.
         */
        private val associatedData = "DatabasePassphraseManager".toByteArray()
    }

    /* ---------------- Public functions ---------------- */

    /**
     * Gets the passphrase from storage if it exists (and is accessible), otherwise generates and returns a new one.
     */
    fun getPassphrase(): ByteArray {
        // Only a missing file yields null and a new passphrase. Any other read or decrypt failure
        // throws, so an existing but unreadable passphrase is never silently replaced.
        return loadPassphrase() ?: generatePassphrase()
    }

    /* ---------------- Private functions ---------------- */

    private fun getKeyUri(): String {
        return "android-keystore://${androidKeystoreKmsKeyPath}"
    }

    /**
     * Returns null only on FileNotFoundException; all other failures become
     * PassphraseStorageError.
     */
    private fun loadPassphrase(): ByteArray? {
        val passphraseFile = File(passphraseFilePath)
        val encryptedPassphrase = try {
            AtomicFile(passphraseFile).readFully()
        } catch (e: FileNotFoundException) {
            /** No passphrase exists. */
            return null
        } catch (e: Exception) {
            /** Something else happened. */
            throw PassphraseStorageError()
        }

        // A wrong or missing keystore key, or altered file bytes, makes decrypt throw, which is
        // reported as a storage error.
        return try {
            val decryptedPassphrase = decrypt(encryptedPassphrase)
            decryptedPassphrase
        } catch (e: Exception) {
            throw PassphraseStorageError()
        }
    }

    /**
     * The new passphrase is returned only after it was saved, so callers never hold one that is
     * not on disk.
     */
    private fun generatePassphrase(): ByteArray {
        val newPassphrase = cryptoProvider.randomBytes(passphraseLength)
        try {
            savePassphrase(newPassphrase)
        } catch (e: Exception) {
            throw PassphraseStorageError()
        }
        return newPassphrase
    }

    private fun encrypt(decryptedPassphrase: ByteArray): ByteArray {
        // getAead generates the keystore key on first use, so the first save also creates the key.
        return synchronizedAndroidKeystoreKmsClient.getAead(getKeyUri()).encrypt(decryptedPassphrase, associatedData)
    }

    private fun decrypt(encryptedPassphrase: ByteArray): ByteArray {
        return synchronizedAndroidKeystoreKmsClient.getAead(getKeyUri()).decrypt(encryptedPassphrase, associatedData)
    }

    private fun savePassphrase(decryptedPassphrase: ByteArray) {
        // Encrypting before touching the file means an encryption failure leaves the file as it
        // was.
        val encryptedPassphrase = encrypt(decryptedPassphrase)
        val passphraseFile = File(passphraseFilePath)
        passphraseFile.parentFile?.mkdirs()

        val atomicFile = AtomicFile(passphraseFile)

        // AtomicFile writes to a separate file and swaps it in on finishWrite, so a reader sees
        // either the old or the complete new content.
        val stream = atomicFile.startWrite()
        stream.write(encryptedPassphrase)
        atomicFile.finishWrite(stream)

        stream.close()
    }

    class PassphraseStorageError(message: String? = null, cause: Exception? = null): Exception(message, cause)
}
