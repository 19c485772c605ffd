/*
 * A bounded cache keyed by string that evicts the least recently used entry. Every operation
 * synchronizes on one lock and replaces order and map with new immutable collections. get and put
 * move the identifier to the front of order. A put of a new identifier into a full cache first
 * drops the last identifier in order from both collections.
 */
package org.bralaren.android.common.util

class LRUCache<T>(private val capacity: Int = 8) {
    private val lock = Any()
    // Most recently used identifier first; the last one is evicted when full
    private var order: List<String> = listOf()
    /**
     * Holds the same identifiers as order, and both are reassigned together inside the lock.
     */
    private var map: Map<String, T> = mapOf()

    fun clear() {
        synchronized(lock) {
            map = mapOf()
            order = listOf()
        }
    }

    fun get(identifier: String): T? {
        synchronized(lock) {
            val entry = map[identifier]
            if (entry != null) {
                // Only a hit refreshes recency; a miss leaves order unchanged.
                order = listOf(identifier).plus(order.filter { identifier != it })
            }
            return entry
        }
    }

    fun remove(identifier: String) {
        synchronized(lock) {
            order = order.filter { identifier != it }
            map = map.minus(identifier)
        }
    }

    fun put(identifier: String, entry: T) {
        synchronized(lock) {
            // Eviction happens only when the cache is full and the identifier is new, so replacing
            // an existing key never evicts. Example: with capacity 2 and order [b, a], put(c)
            // drops a and leaves [c, b].
            if (map.size >= capacity && !map.containsKey(identifier)) {
                val oldestIdentifier = order.last()
                order = listOf(identifier).plus(order.filter { oldestIdentifier != it })
                map = map.minus(oldestIdentifier).plus(Pair(identifier, entry))
            } else {
                order = listOf(identifier).plus(order.filter { identifier != it })
                map = map.plus(Pair(identifier, entry))
            }
        }
    }
}
