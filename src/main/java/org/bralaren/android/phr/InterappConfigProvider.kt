/*
 * Suspends to read the remote config and wraps its interapp sharing flag in a
 * DefaultInterappRepository Config.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.data.interapp.repository.DefaultInterappRepository
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository

internal class InterappConfigProvider(private val repository: RemoteConfigRepository) {

    suspend operator fun invoke(): DefaultInterappRepository.Config =
        DefaultInterappRepository.Config(
            repository.getRemoteConfig()?.isInterappSharingDisabled ?: false
        )
}
