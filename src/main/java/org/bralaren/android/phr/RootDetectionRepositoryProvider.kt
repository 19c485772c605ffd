/*
 * Singleton that obtains a RootDetectionRepository from ServiceLocatorImpl without a context,
 * registers it through the matching setter and returns it.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.data.rootdetection.RootDetectionRepository

internal object RootDetectionRepositoryProvider : () -> RootDetectionRepository {
    override fun invoke(): RootDetectionRepository {
        val repository = ServiceLocatorImpl.instance.provideRootDetectionRepository()
        ServiceLocatorImpl.instance.setRootDetectionRepository(repository)
        return repository
    }
}
