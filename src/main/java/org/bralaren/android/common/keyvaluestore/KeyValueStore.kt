package org.bralaren.android.common.keyvaluestore

import java.nio.charset.Charset

/**
 * Single-namespace counterpart of NamespacedKeyValueStore. Values are raw bytes, and text goes
 * through encode and decode.
 */
public interface KeyValueStore {
    /**
     * Get a value from the store. Returns null if no value exists.
     *
     * @param key The name of the key to read the value for.
     * @return The raw value matching this key, or null if the key isn't set.
     */
    suspend fun get(key: String): ByteArray?

    /**
     * Delete a key from the store. Deleting a key that doesn't exist is a no-op.
     *
     * @param key The name of the key to delete.
     */
    suspend fun delete(key: String)

    /**
     * Set a value into the store at a key. Any previously existing mappings are overwritten.
     *
     * @param key The name of the key to set the value for.
     * @param value The raw value to set in the store at this key.
     */
    suspend fun set(key: String, value: ByteArray)

    companion object {
        // With this default, encode and decode round-trip any String when neither call overrides
        // the charset; for example, "é" encodes to two bytes.
        private val defaultCharset = Charsets.UTF_8

        /**
         * Encode a [String] to a [ByteArray] suitable for use in a store. This is a convenience
         * method, [ByteArray] is the native type in this interface.
         *
         * @param string The string to encode
         * @param charset The character set to use when encoding the string.
         */
        fun encode(string: String, charset: Charset = defaultCharset) = string.toByteArray(charset)

        /**
         * Decode a [ByteArray] into a [String]. This is a convenience method, [ByteArray] is the
         * native type in this interface.
         *
         * @param byteArray The raw string bytes encoded with [encode] to convert into a useable
         *  string.
         * @param charset The character set to use when decoding these bytes from a string.
         *  It must match the value passed to [encode].
         */
        fun decode(byteArray: ByteArray, charset: Charset = defaultCharset) =
            String(byteArray, charset)
    }
}
