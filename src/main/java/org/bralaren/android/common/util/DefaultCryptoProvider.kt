/*
 * Implements CryptoProvider on top of Tink, covering AEAD encryption under Android Keystore keys,
 * keyset handle creation, export, reading and serialization, and random bytes. Keyset reading and
 * serialization that take a keyUri get their AEAD through synchronizedKmsWrapper, which locks per
 * key URI while fetching it. The keyset helpers pass their work to CryptoHelpers.
 */
package org.bralaren.android.common.util

import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient
import com.google.crypto.tink.subtle.Random

/**
 * Default implementation of [CryptoProvider].
 */
class DefaultCryptoProvider(
    private val synchronizedKmsWrapper: SynchronizedAndroidKeystoreKmsClientWrapper = SynchronizedAndroidKeystoreKmsClientWrapper()
): CryptoProvider {

    /**
     * Gets the Keystore-backed AEAD for keyUri, generating the key if it does not exist yet, and
     * encrypts content bound to associatedData.
     */
    override fun encrypt(keyUri: String, content: ByteArray, associatedData: ByteArray): ByteArray {
        val key = AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(keyUri)
        return key.encrypt(content, associatedData)
    }

    /**
     * Fails if content was encrypted under another key or with different associatedData, since the
     * AEAD authenticates both.
     */
    override fun decrypt(keyUri: String, content: ByteArray, associatedData: ByteArray): ByteArray {
        val key = AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(keyUri)
        return key.decrypt(content, associatedData)
    }

    override fun exportKeysetHandle(keysetHandle: KeysetHandle): ByteArray {
        return CryptoHelpers.serializeKeysetHandle(keysetHandle)
    }

    override fun generateKeysetHandle(): KeysetHandle {
        return CryptoHelpers.generateEcdsaKeysetHandle()
    }

    override fun readKeysetHandle(keyUri: String, keysetHandleBytes: ByteArray): KeysetHandle {
        // The AEAD is fetched under the wrapper's per-key lock and then handed to CryptoHelpers
        // together with the stored bytes.
        return CryptoHelpers.readKeysetHandleWithKms(synchronizedKmsWrapper.getAead(keyUri), keysetHandleBytes)
    }

    override fun readKeysetHandleNoSecret(keysetHandleBytes: ByteArray): KeysetHandle {
        return CryptoHelpers.readKeysetHandleNoSecret(keysetHandleBytes)
    }

    override fun serializeKeysetHandle(keyUri: String, keysetHandle: KeysetHandle): ByteArray {
        return CryptoHelpers.serializeKeysetHandleWithKms(
            synchronizedKmsWrapper.getAead(keyUri),
            keysetHandle
        )
    }

    override fun randomBytes(length: Int): ByteArray {
        // The result holds exactly length bytes from Tink's Random, and a length of 0 gives an
        // empty array.
        return Random.randBytes(length)
    }

}
