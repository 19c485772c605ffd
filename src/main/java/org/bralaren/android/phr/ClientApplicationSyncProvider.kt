/*
 * Creates a ClientApplicationSyncScheduler through its factory for the given application and hands
 * that scheduler to ServiceLocatorImpl as the client application sync worker.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncScheduler
import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncSchedulerFactory

internal class ClientApplicationSyncProvider(private val application: PHRApplication) : () -> ClientApplicationSyncScheduler {
    override fun invoke(): ClientApplicationSyncScheduler =
        ClientApplicationSyncSchedulerFactory().create(application).apply {
            // apply returns the scheduler itself, so the caller gets the registered instance.
            ServiceLocatorImpl.instance.setClientApplicationSyncWorker(this)
        }
}
