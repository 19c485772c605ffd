/*
 * Constructs a ConnectedAppAuditScheduler for the application and hands it to ServiceLocatorImpl
 * before returning it, making a new scheduler on each call.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.worker.connectedappaudit.ConnectedAppAuditScheduler

internal class ConnectedAppAuditWorkerProvider(private val application: PHRApplication): ()->ConnectedAppAuditScheduler {
    override operator fun invoke(): ConnectedAppAuditScheduler = ConnectedAppAuditScheduler(application).also {
        ServiceLocatorImpl.instance.setConnectedAppAuditWorker(it)
    }
}
