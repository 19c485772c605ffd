package org.bralaren.android.phr.worker.datamigration.migrations

import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker

/**
 * Both methods suspend (seen from Java they take a Kotlin Continuation), so the check and the
 * migration may suspend.
 */
interface DataMigration {

    val name: String

    val worker: DataMigrationWorker

    suspend fun isMigrationNeeded(): Boolean

    suspend fun migrate()
}
