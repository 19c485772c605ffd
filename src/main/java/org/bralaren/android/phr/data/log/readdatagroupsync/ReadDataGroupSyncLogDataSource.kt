/*
 * Storage contract for read data group sync logs. It records attempts and lists the history of one
 * group.
 */
package org.bralaren.android.phr.data.log.readdatagroupsync

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

interface ReadDataGroupSyncLogDataSource {
    suspend fun insert(log: ReadDataGroupSyncLog)
    suspend fun getAllForReadDataGroup(identifier: Identifier<ReadDataGroup>): List<ReadDataGroupSyncLog>
}
