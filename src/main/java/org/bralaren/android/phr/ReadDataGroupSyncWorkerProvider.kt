/*
 * Creates the read-data-group scheduler and registers it in the service locator, replacing any
 * earlier instance.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncScheduler

class ReadDataGroupSyncWorkerProvider(private val application: PHRApplication) : ()
-> ReadDataGroupSyncScheduler {
    override fun invoke(): ReadDataGroupSyncScheduler {
        // 5 * 60 * 1000L evaluates to 300000 as a Long.
        val worker = ReadDataGroupSyncScheduler(application, 1, 5 * 60 * 1000L)

        ServiceLocatorImpl.instance.readDataGroupSyncWorker = worker

        return worker
    }
}
