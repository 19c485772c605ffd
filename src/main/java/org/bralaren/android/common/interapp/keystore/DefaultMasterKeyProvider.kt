package org.bralaren.android.common.interapp.keystore

import androidx.annotation.VisibleForTesting
import com.google.crypto.tink.KeysetHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.common.util.DefaultCryptoProvider
import timber.log.Timber

/**
 * Provides application-specific master key management, with persistent
 * key storage backed by a [KeyValueStore].
 */
internal class DefaultMasterKeyProvider(
    private val keyValueStore: KeyValueStore,
    private val cryptoProvider: CryptoProvider = DefaultCryptoProvider()
) : MasterKeyProvider {
    /**
     * Retrieve the master public key. The keyset handle
     * for the master public key does NOT contain secret keys.
     *
     * @return A keyset handle for the master public key.
     * @throws MalformedMasterKey If the master public key cannot be deserialized
     * or loaded.
     */
    override suspend fun getPublicKeysetHandle(): KeysetHandle {
        // Waits for any creation or reset that initialize or reset started, so a read
        // never sees keys that were just cleared or are only half written.
        job?.join()

        val bytes = readKey(KeystoreKey.publicKey)
        val keysetHandle = try {
            bytes?.let { cryptoProvider.readKeysetHandleNoSecret(it) }
        } catch (e: Exception) {
            Timber.w(e, "Exception reading public key")
            null
        } finally {
            // Wipes the raw bytes whether parsing succeeds or throws. A missing entry (null) skips
            // both parsing and wiping.
            bytes?.fill(0)
        }

        // A missing entry and a parse failure both end up as MalformedMasterKey.
        return keysetHandle ?: throw InterappException.MalformedMasterKey(
            "Cannot deserialize master key from keystore"
        )
    }

    /**
     * Retrieve the master private key. The keyset handle for the master
     * private key contains secret keys.
     *
     * @return A keyset handle for the master private key.
     * @throws MalformedMasterKey If the master private key cannot be deserialized
     * or loaded.
     */
    override suspend fun getPrivateKeysetHandle(): KeysetHandle {
        job?.join()

        val bytes = readKey(KeystoreKey.privateKey)
        val keysetHandle = try {
            bytes?.let {
                // Decrypted with the same MASTER_KEY_URI that createMasterKey passes when it
                // serializes the private keyset.
                cryptoProvider.readKeysetHandle(MASTER_KEY_URI, it)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception decrypting master private key")
            null
        } finally {
            bytes?.fill(0)
        }

        return keysetHandle ?: throw InterappException.MalformedMasterKey(
            "Cannot deserialize master private key from keystore"
        )
    }

    // Pending key creation or reset; key reads wait for it to finish.
    private var job: Job? = null

    /**
     * Create and store a new master key if the master public or private key
     * is missing. The keys are retrieved via [getPublicKeysetHandle]
     * or [getPrivateKeysetHandle].
     */
    override suspend fun initialize() {
        // GlobalScope keeps creation running even if the caller is cancelled. Storing the job lets
        // reads started meanwhile wait on it.
        job = GlobalScope.launch {
            // If either entry is missing, both keys are replaced, so the pair always comes from
            // one generated keyset.
            if (readKey(KeystoreKey.publicKey) == null || readKey(KeystoreKey.privateKey) == null) {
                createMasterKey()
            }
        }

        job?.join()
    }

    private suspend fun clear() = withContext(Dispatchers.IO) {
        KeystoreKey.values().map { key ->
            launch {
                keyValueStore.delete(key.value)
            }
        }.joinAll()
    }

    private suspend fun createMasterKey() = withContext(Dispatchers.IO) {
        // Both entries are removed first, so a half of an old pair never sits next to a new one.
        clear()

        val keysetHandle = cryptoProvider.generateKeysetHandle()
        val encryptedbyteArray = cryptoProvider.serializeKeysetHandle(
            MASTER_KEY_URI, keysetHandle
        )
        val publicKeysetHandle = keysetHandle.publicKeysetHandle
        val byteArray = cryptoProvider.exportKeysetHandle(publicKeysetHandle)

        try {
            // The two writes run concurrently. A failure is logged and not rethrown, so the store
            // may hold only one key. Reads then throw MalformedMasterKey until initialize
            // runs again.
            KeystoreKey.values().map { keyId ->
                launch {
                    when (keyId) {
                        KeystoreKey.publicKey -> writeKey(keyId, byteArray)
                        KeystoreKey.privateKey -> writeKey(keyId, encryptedbyteArray)
                    }
                }
            }.joinAll()
        } catch (e: Exception) {
            Timber.e(e, "Exception storing keys")
        } finally {
            byteArray.fill(0)
            encryptedbyteArray.fill(0)
        }
    }

    private suspend fun readKey(key: KeystoreKey) = keyValueStore.get(key.value)

    suspend fun reset() {
        job = GlobalScope.launch {
            // Always generates a new pair, even when both keys already exist.
            clear()
            createMasterKey()
        }

        job?.join()
    }

    private suspend fun writeKey(key: KeystoreKey, byteArray: ByteArray) =
        keyValueStore.set(key.value, byteArray)

    @VisibleForTesting
    companion object {
        val TAG by lazy { DefaultMasterKeyProvider::class.java.simpleName }

        private const val MASTER_KEY_URI = "android-keystore://master_key_provider"

        /**
         * KeystoreKey provides master key references used internally
         * to read and write keys to keystore.
         */
        enum class KeystoreKey(val value: String) {
            publicKey("master_public_key"),
            privateKey("master_private_key")
        }
    }
}
