/*
 * Decides whether the running app is below the minimum version set in remote configuration, which
 * is fetched from the repository unless a config is passed in.
 */
package org.bralaren.android.phr.domain.remoteconfig

import org.bralaren.android.phr.data.SemanticVersion
import org.bralaren.android.phr.data.remoteconfig.RemoteConfig
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository

class CheckForCommonHealthNeedsUpdateUseCase(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val currentVersion: SemanticVersion
) {
    suspend fun invoke(remoteConfig: RemoteConfig? = null): Boolean {
            val instance = remoteConfig ?: remoteConfigRepository.getRemoteConfig()
        // True only when the minimum is strictly newer; a null config, no minimum or equal
        // versions give false.
        if (instance?.minAppVersion != null && currentVersion.let {  instance.minAppVersion > it }) {
            return true
        }

        return false
    }
}
