/*
 * Saves each PreferenceValue in the "preference" namespace of a NamespacedKeyValueStore, under its
 * key's string, as the value's text in bytes. Reads turn those bytes back into the enum, or return
 * null when nothing is stored.
 */
package org.bralaren.android.phr.data.user

import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore

class DefaultPreferenceRepository(private val keyValueStore: NamespacedKeyValueStore) : PreferenceRepository {
    private fun PreferenceKey.toStorageKey(): String = toString()

    override suspend fun getPreference(key: PreferenceKey): PreferenceValue? =
        keyValueStore.get(key.toStorageKey(), "preference")?.let {  bytes ->
            PreferenceValue.valueOf(String(bytes))
        }

    override suspend fun setPreference(key: PreferenceKey, value: PreferenceValue) {
        val bytes: ByteArray = value.toString().toByteArray()
        return keyValueStore.set(key.toStorageKey(), "preference", bytes)
    }

    companion object
}
