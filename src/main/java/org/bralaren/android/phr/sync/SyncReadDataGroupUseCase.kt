/*
 * Refreshes a read data group's proxies using the root read-data-group private keyset from
 * DataGroupManager.
 */
package org.bralaren.android.phr.sync

import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

class SyncReadDataGroupUseCase(
    private val dataGroupManager: DataGroupManager,
    private val dataGroupRepository: DataGroupRepository,
) {

    suspend operator fun invoke(
        readDataGroup: ReadDataGroup
    ) {
        // The keyset is fetched on every call and passed as the parameter named pubKeyset.
        val rootPrivateKeysetHandle = dataGroupManager.getRootReadDataGroupPrivateKeysetHandle()
        dataGroupRepository.updateReadDataGroupProxies(
            readDataGroup = readDataGroup,
            pubKeyset = rootPrivateKeysetHandle
        )

    }

}
