package org.bralaren.android.phr.domain.migration

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog

class GetDataMigrationLogs(
    private val logRepository: LogRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Reads on the injected dispatcher, IO by default, so main-thread callers don't block; no
     * stored logs read as an empty list.
     */
    suspend fun getLogs(type: String): List<DataMigrationLog> {
        return withContext(dispatcher) {
            logRepository.getDataMigrationLogs(type) ?: emptyList()
        }
    }
}
