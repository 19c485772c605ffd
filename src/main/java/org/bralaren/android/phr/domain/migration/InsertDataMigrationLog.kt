/*
 * Saves one data migration log through the log repository, and the suspend call returns only after
 * the save on the dispatcher has finished.
 */
package org.bralaren.android.phr.domain.migration

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog

class InsertDataMigrationLog(
    private val logRepository: LogRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Writes on the injected dispatcher, IO by default.
     */
    suspend fun insertLog(log: DataMigrationLog) {
        withContext(dispatcher) {
            logRepository.saveDataMigrationLog(log)
        }
    }
}
