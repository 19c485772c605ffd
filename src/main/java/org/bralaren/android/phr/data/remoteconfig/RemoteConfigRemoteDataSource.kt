/*
 * Supplies a remotely fetched RemoteConfig, or null when none was obtained.
 */
package org.bralaren.android.phr.data.remoteconfig

interface RemoteConfigRemoteDataSource {
  suspend fun getRemoteConfig(): RemoteConfig?
}
