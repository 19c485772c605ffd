/*
 * Wraps Tink and JCA primitives: keyset generation, AES-GCM with a key and IV from the caller,
 * PBKDF2 key derivation, SHA-256, and keyset serialization. Writers and readers come in matching
 * pairs that must agree on format and on whether secrets are included. The pairs are binary
 * encrypted with an Aead, binary without secrets, JSON without secrets, and binary cleartext. Keys
 * derived here can go straight into the GCM helpers, because both rewrap the key bytes as AES.
 */
package org.bralaren.android.common.util

import com.google.crypto.tink.Aead
import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.BinaryKeysetWriter
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.JsonKeysetReader
import com.google.crypto.tink.JsonKeysetWriter
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.hybrid.HybridKeyTemplates
import com.google.crypto.tink.signature.SignatureKeyTemplates
import com.google.crypto.tink.subtle.Random
import java.io.ByteArrayOutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object CryptoHelpers {

    fun generateAes256GcmKeysetHandle() : KeysetHandle {
        // Generates an ECIES P-256 hybrid keyset using HKDF-HMAC-SHA256 and AES-128-GCM, as the
        // template name states.
        return KeysetHandle.generateNew(HybridKeyTemplates.ECIES_P256_HKDF_HMAC_SHA256_AES128_GCM)
    }

    fun generateEcdsaKeysetHandle() : KeysetHandle {
        return KeysetHandle.generateNew(SignatureKeyTemplates.ECDSA_P256)
    }

    fun randomIv() : ByteArray {
        // 12 bytes is the 96-bit nonce size GCM is built around; every encryption under one key
        // needs a fresh IV.
        return Random.randBytes(12);
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The output is the ciphertext followed by the 128-bit tag, so 32 bytes of plaintext become 48
     * bytes.
     */
    fun encryptAesGcm(plainText: ByteArray, secretKey: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(secretKey.encoded, "AES"),
            GCMParameterSpec(128, iv)
        )
        return cipher.doFinal(plainText)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Needs the same key and IV that were used to encrypt; a wrong key or IV, or altered
     * ciphertext, fails the tag check with an AEADBadTagException.
     */
    fun decryptAesGcm(cipherText: ByteArray, secretKey: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(secretKey.encoded, "AES"),
                GCMParameterSpec(128, iv)
        )
        return cipher.doFinal(cipherText)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun deriveKeyPbkdf2(passcode: CharArray, salt: ByteArray, iterationCount: Int, keyLength: Int) : SecretKey {
        val spec = PBEKeySpec(
            passcode,
            salt,
            iterationCount,
            keyLength
        )
        val factory: SecretKeyFactory = SecretKeyFactory
            .getInstance("PBKDF2WithHmacSHA1")
        return factory.generateSecret(spec)
    }

    /**
     * Reads a binary keyset written by serializeKeysetHandleWithKms; decryption fails unless it
     * uses the same Aead.
     */
    fun readKeysetHandleWithKms(kmsKey: Aead, keysetHandleBytes: ByteArray): KeysetHandle {
        val inputStream = BinaryKeysetReader.withBytes(keysetHandleBytes);
        return KeysetHandle.read(inputStream, kmsKey)
    }

    fun serializeKeysetHandleWithKms(kmsKey: Aead, keysetHandle: KeysetHandle) : ByteArray {
        val outputStream = ByteArrayOutputStream()
        keysetHandle.write(
                BinaryKeysetWriter.withOutputStream(outputStream),
                kmsKey
        );
        return outputStream.toByteArray()
    }

    /**
     * Writes binary without secrets, where writeNoSecret rejects keysets holding secret key
     * material; readKeysetHandleNoSecret reads the result back.
     */
    fun serializeKeysetHandle(keysetHandle: KeysetHandle) : ByteArray {
        val outputStream = ByteArrayOutputStream()
        keysetHandle.writeNoSecret(
                BinaryKeysetWriter.withOutputStream(outputStream)
        );
        return outputStream.toByteArray();
    }

    /**
     * Writes the same content as serializeKeysetHandle, but as JSON, which readBinaryKeysetHandle
     * and readJsonKeysetHandle read back.
     */
    fun serializeKeysetHandleNoSecret(keysetHandle: KeysetHandle) : ByteArray {
        val outputStream = ByteArrayOutputStream()
        keysetHandle.writeNoSecret(
                JsonKeysetWriter.withOutputStream(outputStream)
        );
        return outputStream.toByteArray();
    }

    fun serializeKeysetHandleToString(keysetHandle: KeysetHandle) : String {
        return serializeKeysetHandleNoSecret(keysetHandle).toString(Charsets.UTF_8)
    }

     fun readKeysetHandleNoSecret(keysetHandleBytes: ByteArray): KeysetHandle {
        val inputStream = BinaryKeysetReader.withBytes(keysetHandleBytes);
        return KeysetHandle.readNoSecret(inputStream)
    }

     /**
      * Parses JSON keyset bytes, as written by serializeKeysetHandleNoSecret, and rejects secret
      * key material.
      */
     fun readBinaryKeysetHandle(keysetHandleBytes: ByteArray): KeysetHandle {
        return KeysetHandle.readNoSecret(JsonKeysetReader.withBytes(keysetHandleBytes))
    }

     fun readJsonKeysetHandle(keysetHandleJsonString: String): KeysetHandle {
        // Kotlin encodes the string as UTF-8 by default, which matches
        // serializeKeysetHandleToString.
        return readBinaryKeysetHandle(keysetHandleJsonString.toByteArray())
    }

    fun readCleartextKeysetHandle(keysetHandleBytes: ByteArray): KeysetHandle {
        val inputStream = BinaryKeysetReader.withBytes(keysetHandleBytes);
        return CleartextKeysetHandle.read(inputStream)
    }

    /**
     * Writes all key material unencrypted, so anyone who holds these bytes holds usable keys;
     * readCleartextKeysetHandle reads them back.
     */
    fun serializeCleartextKeysetHandle(keysetHandle: KeysetHandle) : ByteArray {
        val outputStream = ByteArrayOutputStream()
        CleartextKeysetHandle.write(
                keysetHandle,
                BinaryKeysetWriter.withOutputStream(outputStream)
        );
        return outputStream.toByteArray();

    }

    /**
     * Returns a 32-byte digest, which CodeChallenge encodes.
     */
    fun sha256(data: ByteArray) : ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(data)
    }

}
