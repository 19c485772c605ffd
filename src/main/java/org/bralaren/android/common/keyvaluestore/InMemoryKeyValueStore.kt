/*
 * Keeps values in a plain HashMap keyed by string, where set replaces any old value and deleting
 * an absent key does nothing.
 */
package org.bralaren.android.common.keyvaluestore

public class InMemoryKeyValueStore: KeyValueStore {
    private val store: HashMap<String, ByteArray> = HashMap()
    override suspend fun get(key: String): ByteArray? {
        return store[key]
    }

    override suspend fun delete(key: String) {
        store.remove(key)
    }

    override suspend fun set(key: String, value: ByteArray) {
        store[key] = value
    }
}
