/*
 * Creates the time-sync worker with both numeric arguments set to 60 and registers it in the
 * service locator before returning it.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.worker.timesync.TimeSyncWorker

class TimeSyncWorkerProvider(private val application: PHRApplication) : () -> TimeSyncWorker {
    override fun invoke(): TimeSyncWorker {
        val worker = TimeSyncWorker(application, 60, 60)

        ServiceLocatorImpl.instance.timeSyncWorker = worker

        return worker
    }
}
