/*
 * Abstraction for looking up and recording migration runs by key.
 */
package org.bralaren.android.phr.data.log.datamigration

interface DataMigrationLogDataSource {
    suspend fun getByKey(key: String): List<DataMigrationLog>
    suspend fun insert(log: DataMigrationLog)
}
