/*
 * Wraps another NamespacedKeyValueStore and encrypts each value with an AEAD from the Android
 * Keystore client before set, then decrypts it after get. Delete passes straight through. Keys and
 * groups are stored unencrypted, and only values are encrypted.
 */
package org.bralaren.android.common.keyvaluestore

import org.bralaren.android.common.util.SynchronizedAndroidKeystoreKmsClientWrapper

/**
 * A [NamespacedKeyValueStore] that automatically encrypts and decrypts values
 *
 * @property namespacedKeyValueStore The store that ultimately will store the encrypted values
 * @property androidKeystoreKmsKeyPath The Android Keystore key path
 * @property synchronizedAndroidKeystoreKmsClient The client that stores/handles Android Keystore interactions
 */
class SecureNamespacedKeyValueStore(
    private val namespacedKeyValueStore: NamespacedKeyValueStore,
    private val androidKeystoreKmsKeyPath: String,
    private val synchronizedAndroidKeystoreKmsClient: SynchronizedAndroidKeystoreKmsClientWrapper,
) : NamespacedKeyValueStore {

    private fun decrypt(key: String, group: String, encryptedValue: ByteArray): ByteArray {
        val aead = synchronizedAndroidKeystoreKmsClient.getAead(keystoreUri)
        // The associated data "group.key" ties each ciphertext to its slot, so a value copied to
        // another key or group fails decryption.
        val authenticationData = listOf(group, key).joinToString(".").toByteArray()
        return aead.decrypt(encryptedValue, authenticationData)
    }

    private fun encrypt(key: String, group: String, value: ByteArray): ByteArray {
        val aead = synchronizedAndroidKeystoreKmsClient.getAead(keystoreUri)
        val authenticationData = listOf(group, key).joinToString(".").toByteArray()
        return aead.encrypt(value, authenticationData)
    }

    private val keystoreUri
        get() = "android-keystore://$androidKeystoreKmsKeyPath"

    override suspend fun get(key: String, group: String): ByteArray? {
        // A missing entry returns null without touching the keystore; any exception from decrypt
        // escapes from get.
        val encryptedValue = namespacedKeyValueStore.get(key, group) ?: return null
        return decrypt(key, group, encryptedValue)
    }

    override suspend fun set(key: String, group: String, value: ByteArray) {
        val encryptedValue = encrypt(key, group, value)
        return namespacedKeyValueStore.set(key, group, encryptedValue)
    }

    override suspend fun delete(key: String, group: String) = namespacedKeyValueStore.delete(key, group)
}
