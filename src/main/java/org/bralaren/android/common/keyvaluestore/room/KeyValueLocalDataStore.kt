/*
 * Exposes the Room DAO as a NamespacedKeyValueStore, running each call inside withContext on an
 * injected dispatcher, IO by default, so callers may suspend from any thread. Reads unwrap the
 * stored bytes, writes replace existing values, and deletes report removed-row counts.
 */
package org.bralaren.android.common.keyvaluestore.room

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore

class KeyValueLocalDataStore(
    private val keyValueEntryDao: KeyValueEntryDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NamespacedKeyValueStore {
    override suspend fun get(name: String, namespace: String): ByteArray? = withContext(ioDispatcher) {
        keyValueEntryDao.findByNameAndNamespace(name, namespace)?.value
    }

    override suspend fun set(name: String, namespace: String, value: ByteArray) = withContext(ioDispatcher) {
        keyValueEntryDao.insert(KeyValueEntry(name, namespace, value))
    }

    override suspend fun delete(name: String, namespace: String) : Int = withContext(ioDispatcher) {
        keyValueEntryDao.deleteByNameAndNamespace(name, namespace)
    }

    /**
     * Matches by namespace prefix, so remove("a") also clears entries in namespace "ab".
     */
    suspend fun remove(namespace: String) : Int = withContext(ioDispatcher) {
        keyValueEntryDao.deleteByNamespace(namespace)
    }
}
