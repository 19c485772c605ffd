package org.bralaren.android.common.keyvaluestore

/**
 * plugs a [NamespacedKeyValueStore] into a single namespace and provides a simple key
 * value interface
 *
 * @property namespace The namespace to store this key-value pair in
 * @property namespacedKeyValueStore The [NamespacedKeyValueStore] that stores the real data.
 */
internal class ConcreteKeyValueStore(
    private val namespace: String,
    private val namespacedKeyValueStore: NamespacedKeyValueStore
): KeyValueStore {
    /**
     * Every call uses the one fixed namespace, so stores built with different namespaces over the
     * same backing store never see each other's keys.
     */
    override suspend fun get(key: String): ByteArray? =
        namespacedKeyValueStore.get(key, namespace)

    /**
     * The count returned by the underlying delete is discarded.
     */
    override suspend fun delete(key: String) {
        namespacedKeyValueStore.delete(key, namespace)
    }

    override suspend fun set(key: String, value: ByteArray) {
        namespacedKeyValueStore.set(key, namespace, value)
    }
}
