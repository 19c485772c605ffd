/*
 * Serves the cached config from the local source. On sync, it fetches from the remote source,
 * stores the result locally and then broadcasts it to observers. A failed fetch returns null and
 * leaves both the cache and the observers untouched.
 */
package org.bralaren.android.phr.data.remoteconfig

import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel

class DefaultRemoteConfigRepository(
  private val remoteConfigRemoteDataSource: RemoteConfigRemoteDataSource,
  private val remoteConfigLocalDataSource: RemoteConfigLocalDataSource
) : RemoteConfigRepository {
  /**
   * The channel is conflated, so a new subscriber first receives only the most recently synced
   * config.
   */
  private val remoteConfigState = ConflatedBroadcastChannel<RemoteConfig>()

  override suspend fun getRemoteConfig(): RemoteConfig? {
    return remoteConfigLocalDataSource.getRemoteConfig()
  }

  override suspend fun syncConfig(): RemoteConfig? {
    return remoteConfigRemoteDataSource.getRemoteConfig()
        ?.also {
          remoteConfigLocalDataSource.insertRemoteConfig(it)
          remoteConfigState.send(it)
        }
  }

  override fun observeRemoteConfig(): ReceiveChannel<RemoteConfig> {
    return remoteConfigState.openSubscription()
  }
}
