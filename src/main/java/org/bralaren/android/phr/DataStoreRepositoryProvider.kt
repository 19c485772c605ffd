/*
 * Singleton that obtains the resource inflator factory from ServiceLocatorImpl, stores it back
 * through its setter and returns it typed as a ResourceSummarizer.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.domain.resource.ResourceSummarizer

internal object DataStoreRepositoryProvider : () -> ResourceSummarizer {
    override fun invoke(): ResourceSummarizer {
        val resourceInflatorFactory = ServiceLocatorImpl.instance.provideResourceInflatorFactory()
        ServiceLocatorImpl.instance.setResourceInflatorFactory(resourceInflatorFactory)
        return resourceInflatorFactory
    }
}
