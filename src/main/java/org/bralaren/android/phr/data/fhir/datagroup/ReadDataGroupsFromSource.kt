package org.bralaren.android.phr.data.fhir.datagroup

/** Helper method for readDataGroups() - loads all read data groups from the data source. */
internal suspend fun DefaultDataGroupRepository.readDataGroupsFromSource() =
    dataSource.getAllReadDataGroups()
