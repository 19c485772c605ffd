package org.bralaren.android.phr.sync

import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository

/**
 * Creates the data group that can write data from third-party data providers.
 */
class CreateWriteDataGroupUseCase(
    private val dataGroupRepository: DataGroupRepository,
    private val dataGroupManager: DataGroupManager,
) {
    suspend fun createWriteDataGroup() {
        val dataGroupIdentifier = dataGroupRepository.createWriteDataGroup("common_health_default_writer", null)
        // If storing the identifier fails, the new group is deleted and the error is
        // passed on to the caller.
        try {
          dataGroupManager.setWriteDataGroupIdentifier(dataGroupIdentifier)
        } catch (error: Throwable) {
          // The newly created group is removed and the error is rethrown
          dataGroupRepository.deleteWriteDataGroup(dataGroupIdentifier)
          throw error
        }
    }
}
