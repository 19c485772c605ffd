package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

/**
 * Helper function for createRootReadGroup() - stores the root read data group.
 */
internal suspend fun DefaultDataGroupRepository.persistRootReadGroup(
    readDataGroup: ReadDataGroup
) {
    // Unlike the delete helpers, this does not reset the stored data groups.
    dataSource.insertReadDataGroup(readDataGroup)
}
