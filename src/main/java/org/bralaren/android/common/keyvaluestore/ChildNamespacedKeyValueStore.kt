/*
 * Maps each group into the parent under a dotted prefix, so namespace "app" with group "prefs"
 * becomes parent group "app.prefs". Keys pass through unchanged.
 */
package org.bralaren.android.common.keyvaluestore

/** A [NamespacedKeyValueStore] that proxies child namespaces into a parent [NamespacedKeyValueStore] */
class ChildNamespacedKeyValueStore(
    private val namespace: String,
    private val parent: NamespacedKeyValueStore,
) : NamespacedKeyValueStore {
    private fun namespacedKey(key: String): String = listOf(namespace, key).joinToString(".")

    override suspend fun get(key: String, group: String): ByteArray? =
        parent.get(key, namespacedKey(group))

    override suspend fun set(key: String, group: String, value: ByteArray) {
        parent.set(key, namespacedKey(group), value)
    }

    /**
     * Returns the parent's count of deleted entries, which is 1 or 0.
     */
    override suspend fun delete(key: String, group: String) =
        parent.delete(key, namespacedKey(group))
}
