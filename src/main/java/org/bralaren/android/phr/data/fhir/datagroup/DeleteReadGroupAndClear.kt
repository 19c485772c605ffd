package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

/**
 * Helper function for deleteReadDataGroup() - deletes the read group and resets
 * the stored data groups.
 */
internal suspend fun DefaultDataGroupRepository.deleteReadGroupAndClear(identifier: Identifier<ReadDataGroup>) {
    dataSource.deleteReadDataGroupById(identifier)
    // Runs only after the delete returns; if the delete throws, stored groups stay unchanged.
    setDataGroups(null)
}
