package org.bralaren.android.phr.sync

import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * Creates the UI read data group for the user and stores its identifier and private keyset.
 */
class CreateUiReadGroupUseCase(
    private val dataGroupRepository: DataGroupRepository,
    private val dataGroupManager: DataGroupManager,
) {
    suspend fun createReadGroup(
        userIdentifier: Identifier<User>,
    ) {
        // Only the public keyset is handed to the repository; the full keysetHandle is kept here
        // and stored for the user once the group exists.
        val keysetHandle = CryptoHelpers.generateAes256GcmKeysetHandle()
        val publicKeysetHandle = keysetHandle.publicKeysetHandle

        val rootPrivateKeysetHandle =
            dataGroupManager.getRootReadDataGroupPrivateKeysetHandle()

        val uiReadGroupIdentifier = dataGroupRepository.createReadDataGroup(
            rootPrivateKeysetHandle,
            publicKeysetHandle,
            userIdentifier,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            ReadDataGroup.State.active,
            true
        )
        // If storing the identifier or keyset fails, the repository is rolled back and the
        // original error is still rethrown to the caller.
        try {
          dataGroupManager.setReadDataGroupIdentifier(
              identifier = uiReadGroupIdentifier,
              userIdentifier = userIdentifier
          )
          // The identifier is stored before the keyset, so both calls must succeed for the group
          // to be kept.
          dataGroupManager.setReadDataGroupPrivateKeysetHandle(
              keysetHandle,
              userIdentifier
          )
        } catch (error: Throwable) {
          dataGroupRepository.deleteReadDataGroup(uiReadGroupIdentifier)
          throw error
        }
    }
}
