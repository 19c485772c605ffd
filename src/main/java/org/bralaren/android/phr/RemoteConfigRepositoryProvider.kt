/*
 * Obtains a RemoteConfigRepository from ServiceLocatorImpl for the given context, registers it
 * through setRemoteConfigRepository and returns that same instance, so the locator and the caller
 * share one reference.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository

internal class RemoteConfigRepositoryProvider(private val context: Context) : () -> RemoteConfigRepository {
    override operator fun invoke(): RemoteConfigRepository {
        val remoteConfigRepository = ServiceLocatorImpl.instance.provideRemoteConfigRepository(context)
        ServiceLocatorImpl.instance.setRemoteConfigRepository(remoteConfigRepository)
        return remoteConfigRepository
    }
}
