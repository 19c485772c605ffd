package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup

/**
 * Helper function for deleteWriteDataGroup() - fails if no write data group has the given id.
 */
@Throws(DataGroupException::class)
internal suspend fun DefaultDataGroupRepository.deleteWriteDataGroup(
    identifier: Identifier<WriteDataGroup>
) {
    // A missing group throws NoSuchDataGroup, with the identifier's toString() as the message,
    // instead of deleting nothing.
    val groupToDelete = dataSource.getWriteDataGroup(identifier)
        ?: throw DataGroupException.NoSuchDataGroup(identifier.toString())

    dataSource.deleteWriteDataGroup(groupToDelete.identifier)
}
