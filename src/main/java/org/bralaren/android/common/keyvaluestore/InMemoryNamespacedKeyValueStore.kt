/*
 * Stores values in an immutable map keyed by (key, group) pairs, and each write replaces the whole
 * map. Reads take the current map without locking, while writes build the new map under a lock.
 */
package org.bralaren.android.common.keyvaluestore

/** Implementation of [NamespacedKeyValueStore] which stores its values in memory. */
public class InMemoryNamespacedKeyValueStore : NamespacedKeyValueStore {
    @Volatile
    private var entries: Map<Pair<String, String>, ByteArray> = emptyMap()

    companion object {
        fun makeKey(name: String, namespace: String) = Pair(name, namespace)
    }

    override suspend fun get(key: String, group: String): ByteArray? {
        val compositeKey = makeKey(key, group)
        return entries[compositeKey]
    }

    override suspend fun set(key: String, group: String, value: ByteArray) {
        val compositeKey = makeKey(key, group)
        // Holding the lock stops two concurrent writes from both copying the old map and losing
        // one update.
        synchronized(this) { entries = entries + Pair(compositeKey, value) }
    }

    override suspend fun delete(key: String, group: String): Int {
        val compositeKey = makeKey(key, group)
        return synchronized(this) {
            if (entries.containsKey(compositeKey)) {
                entries = entries - compositeKey
                1
            } else 0
        }
    }
}
