/*
 * Obtains a ScreenLockRepository from ServiceLocatorImpl for the given context, registers it
 * through the matching setter and returns the same reference to the caller.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository

internal class ScreenLockRepositoryProvider(private val context: Context) : () -> ScreenLockRepository {
    override fun invoke(): ScreenLockRepository {
        val screenLockRepository = ServiceLocatorImpl.instance.provideScreenLockRepository(context)
        ServiceLocatorImpl.instance.setScreenLockRepository(screenLockRepository)
        return screenLockRepository
    }
}
