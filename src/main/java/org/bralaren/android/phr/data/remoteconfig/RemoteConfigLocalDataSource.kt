/*
 * Local persistence for RemoteConfig: read the stored config or insert one.
 */
package org.bralaren.android.phr.data.remoteconfig

interface RemoteConfigLocalDataSource {
  suspend fun getRemoteConfig(): RemoteConfig?

  suspend fun insertRemoteConfig(config: RemoteConfig)
}
