/*
 * Constructs a DataMigrationScheduler for the application and passes it to ServiceLocatorImpl as
 * the data migration worker before returning it.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.worker.datamigration.DataMigrationScheduler

internal class DataMigrationWorkerProvider(private val application: PHRApplication) : () -> DataMigrationScheduler {
    override fun invoke(): DataMigrationScheduler = DataMigrationScheduler(application).also {
        ServiceLocatorImpl.instance.setDataMigrationWorker(it)
    }
}
