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
        // A failure to store the identifier is swallowed after the new group is deleted, so
        // callers get no error when the write group was not set.
        try {
          dataGroupManager.setWriteDataGroupIdentifier(dataGroupIdentifier)
        } catch (error: Throwable) {
          // The error is not rethrown; the newly created group is removed instead
          dataGroupRepository.deleteWriteDataGroup(dataGroupIdentifier)
        }
    }
}
