package org.bralaren.android.common.keyvaluestore

/**
 * Interface to standardize a key-value store with multiple namespaces.
 *
 * This is a low-level component that stores raw byte array data. All methods are suspend
 * functions.
 */
public interface NamespacedKeyValueStore {
    /**
     * Get a value from the store. Returns null if no value exists.
     *
     * @param key The name of the key to read the value for.
     * @param group The namespace (group) to isolate the key-value into. Aside from matching the
     *  method calls there is no relation between the same key set in two different groups.
     * @return The raw value matching this key and group, or null if the key is not set.
     */
    suspend fun get(key: String, group: String): ByteArray?

    /**
     * Set a value into the store at a key. Any previously existing mappings are overwritten.
     *
     * @param key The name of the key to set the value for.
     * @param group The namespace (group) to isolate the key-value into. Aside from matching the
     *  method calls there is no relation between the same key set in two different groups.
     * @param value The raw value to set in the store at this key and group.
     */
    suspend fun set(key: String, group: String, value: ByteArray)

    /**
     * Delete a key from the store. This is a no-op when a call to [get] for these parameters would
     * return null.
     *
     * @param key The name of the key to delete.
     * @param group The namespace (group) to isolate the key-value into. Aside from matching the
     *  method calls there is no relation between the same key set in two different groups.
     * @return The number of entries deleted, this is 1 if there was an entry to delete and 0
     *  otherwise.
     */
    suspend fun delete(key: String, group: String): Int
}
