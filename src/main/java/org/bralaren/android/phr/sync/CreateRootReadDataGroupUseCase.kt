/*
 * Creates a root read data group by making a keyset, registering its public half with the
 * repository and then handing the private half to the manager.
 */
package org.bralaren.android.phr.sync

import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository

class CreateRootReadDataGroupUseCase(
    private val dataGroupRepository: DataGroupRepository,
    private val dataGroupManager: DataGroupManager
) {
    suspend fun createRootDataGroup() {
        val rootReadPrivateKeysetHandle = CryptoHelpers.generateAes256GcmKeysetHandle()
        val rootReadPublicKeysetHandle = rootReadPrivateKeysetHandle.publicKeysetHandle
        dataGroupRepository.createRootReadGroup(
            rootReadPublicKeysetHandle
        )
        try {
            dataGroupManager.setRootReadDataGroupPrivateKeysetHandle(
                rootReadPrivateKeysetHandle
            )
        } catch (e: Throwable) {
            // Removes the just-created group, so it does not remain without a stored private
            // keyset.
            dataGroupRepository.deleteRootReadGroup()
            throw e
        }
    }
}
