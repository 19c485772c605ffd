/*
 * Builds a DataGroupWriter for a write group id. It loads the group through the repository and
 * wraps it, together with that same repository, in a DefaultDataGroupWriter.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup

class DataGroupWriterFactory(
    private val dataGroupRepository: DataGroupRepository,
) {
    /**
     * A missing group does not give a null writer: the method throws
     * DataGroupException.NoSuchDataGroup, carrying the id's toString form.
     */
    suspend fun create(
        writeDataGroupId: Identifier<WriteDataGroup>
    ): DataGroupWriter {
        // Only the null result of readWriteDataGroup reaches the throw below; a found group always
        // becomes a writer.
        return dataGroupRepository.readWriteDataGroup(writeDataGroupId)
            ?.let {
                DefaultDataGroupWriter(
                    writeDataGroup = it,
                    dataGroupRepository = dataGroupRepository
                )
            }
            ?: throw DataGroupException.NoSuchDataGroup(writeDataGroupId.toString())
    }
}
