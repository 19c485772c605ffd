package org.bralaren.android.phr.data.fhir.datagroup

/**
 * Helper function for deleteRootReadGroup().
 */
@Throws(DataGroupException::class)
internal suspend fun DefaultDataGroupRepository.deleteRootReadGroupAndClear() {
    // Looked up before the count check, so its errors are raised first.
    val groupToDelete = getRootReadGroup()

    // Only the root read group itself may be left.
    if (dataSource.getRecordCount() != 1) {
        throw DataGroupException.CannotDeleteRootReadGroup("There are other read groups")
    }

    dataSource.deleteReadDataGroupById(groupToDelete.identifier)

    setDataGroups(null)
}
