/*
 * Keeps the latest RemoteConfig as JSON bytes under one fixed key in the given namespace of a
 * key-value store, and reads it back. Both calls switch to the IO dispatcher and share one Moshi
 * instance, whose SemanticVersion adapter lets the version fields be written and read back as
 * strings.
 */
package org.bralaren.android.phr.data.remoteconfig

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore
import org.bralaren.android.phr.data.SemanticVersion

class DefaultRemoteConfigLocalDataSource(
    private val keyValueStore: NamespacedKeyValueStore,
    private val namespace: String
) : RemoteConfigLocalDataSource {
  companion object {
    /**
     * Because the key is fixed, each insert replaces the config stored before it.
     */
    private const val storageKey = "remote_configuration_latest"
    private val moshi: Moshi = Moshi.Builder().add(SemanticVersionAdapter).build()
  }

  /** Versions are stored as their "major.minor.patch" string. */
  private object SemanticVersionAdapter {
    /**
     * For example, major 1, minor 2 and patch 3 are stored as "1.2.3".
     */
    @ToJson fun toJson(version: SemanticVersion) = "${version.major}.${version.minor}.${version.patch}"
    @FromJson fun fromJson(version: String) = SemanticVersion.parse(version)
  }

  override suspend fun getRemoteConfig(): RemoteConfig? {
    return withContext(Dispatchers.IO) {
      // A missing entry gives null; the bytes are decoded as UTF-8, the same charset toByteArray()
      // uses when writing.
      return@withContext keyValueStore.get(storageKey, namespace)?.let { data ->
        moshi.adapter(RemoteConfig::class.java).fromJson(String(data))
      }
    }
  }

  override suspend fun insertRemoteConfig(config: RemoteConfig) {
    return withContext(Dispatchers.IO) {
      val json = moshi.adapter(RemoteConfig::class.java).toJson(config)
      keyValueStore.set(storageKey, namespace, json.toByteArray())
    }
  }
}
