/*
 * Implements the migration log source by forwarding each call to the DAO on dispatcher, which is
 * Dispatchers.IO unless another is passed.
 */
package org.bralaren.android.phr.data.log.datamigration

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataMigrationLogLocalDataSource(val dataMigrationLogDao: DataMigrationLogDao, private val dispatcher: CoroutineDispatcher = Dispatchers.IO): DataMigrationLogDataSource {

    /**
     * Results keep the DAO's newest-first order.
     */
    override suspend fun getByKey(key: String): List<DataMigrationLog> = withContext(dispatcher) {
        dataMigrationLogDao.findByMigrationKeyName(key)
    }

    /**
     * A duplicate identifier makes this throw.
     */
    override suspend fun insert(log: DataMigrationLog) = withContext(dispatcher) {
        dataMigrationLogDao.insertLog(log)
    }
}
