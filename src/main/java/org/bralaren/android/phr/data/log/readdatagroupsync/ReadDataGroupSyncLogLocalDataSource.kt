/*
 * Implements the read data group log source by delegating each call to the DAO on the injected
 * dispatcher.
 */
package org.bralaren.android.phr.data.log.readdatagroupsync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

/**
 * Unlike the providers source, this class has no default dispatcher, so callers must supply one.
 */
class ReadDataGroupSyncLogLocalDataSource(
    private val dao: ReadDataGroupSyncLogDao,
    private val ioDispatcher: CoroutineDispatcher
): ReadDataGroupSyncLogDataSource {
    override suspend fun insert(log: ReadDataGroupSyncLog) =
        withContext(ioDispatcher) {
            dao.insert(log)
        }

    /**
     * This method is not part of the interface, so only holders of the concrete type can call it.
     */
    suspend fun getAll(): List<ReadDataGroupSyncLog> =
        withContext(ioDispatcher) {
            dao.getAll()
        }

    override suspend fun getAllForReadDataGroup(identifier: Identifier<ReadDataGroup>) =
        withContext(ioDispatcher) {
            dao.getAllForReadDataGroup(identifier)
        }
}
