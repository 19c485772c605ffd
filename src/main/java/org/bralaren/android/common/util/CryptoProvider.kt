/*
 * Declares crypto operations in which encryption, decryption and keyset serialization and reading
 * are tied to a named alias, while generation, no-secret reading, export and random bytes take no
 * alias.
 */
package org.bralaren.android.common.util

import com.google.crypto.tink.KeysetHandle

interface CryptoProvider {
    fun generateKeysetHandle(): KeysetHandle
    fun readKeysetHandle(alias: String, keysetHandleBytes: ByteArray): KeysetHandle
    fun serializeKeysetHandle(alias: String, keysetHandle: KeysetHandle): ByteArray
    fun readKeysetHandleNoSecret(keysetHandleBytes: ByteArray): KeysetHandle
    fun exportKeysetHandle(keysetHandle: KeysetHandle) : ByteArray
    fun randomBytes(count: Int) : ByteArray
    fun encrypt(alias: String, plainText: ByteArray, iv: ByteArray): ByteArray
    fun decrypt(alias: String, cipherText: ByteArray, iv: ByteArray): ByteArray
}
