package org.bralaren.android.phr.data.remoteconfig

import kotlinx.coroutines.channels.ReceiveChannel

interface RemoteConfigRepository {
  /**
   * Reads the stored copy only. Call syncConfig to refresh it from the remote source.
   */
  suspend fun getRemoteConfig(): RemoteConfig?

  suspend fun syncConfig(): RemoteConfig?

  /**
   * Configs are not guaranteed to be unique.
   */
  fun observeRemoteConfig(): ReceiveChannel<RemoteConfig>
}
