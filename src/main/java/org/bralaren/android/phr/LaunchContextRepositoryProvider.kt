/*
 * Obtains a LaunchContextRepository from ServiceLocatorImpl for the given context, records it
 * through setLaunchContextRepository and returns that same instance, so the locator and the caller
 * share it.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository

internal class LaunchContextRepositoryProvider(private val context: Context) : () -> LaunchContextRepository {
    override fun invoke(): LaunchContextRepository {
        val launchContextRepository = ServiceLocatorImpl.instance.provideLaunchContextRepository(context)
        ServiceLocatorImpl.instance.setLaunchContextRepository(launchContextRepository)
        return launchContextRepository
    }
}
