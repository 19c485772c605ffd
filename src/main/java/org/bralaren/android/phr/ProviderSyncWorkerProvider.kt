/*
 * Creates a provider-sync scheduler through its factory and records it in the service locator
 * before returning it, so the locator holds whichever instance was invoked last.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.worker.providersync.ProviderSyncScheduler
import org.bralaren.android.phr.worker.providersync.ProviderSyncSchedulerFactory

class ProviderSyncWorkerProvider(private val application: PHRApplication) : () -> ProviderSyncScheduler {
    override fun invoke(): ProviderSyncScheduler {
        val worker = ProviderSyncSchedulerFactory().createScheduler(application)

        ServiceLocatorImpl.instance.providerSyncWorker = worker

        return worker
    }
}
