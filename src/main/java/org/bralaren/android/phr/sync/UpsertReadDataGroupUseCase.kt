/*
 * Creates a read data group or updates an existing one, and returns its identifier. The root
 * private keyset is fetched first. It is the parent keyset on creation and the group update keyset
 * on update. The passed keyset becomes the group's keyset on creation, or the proxies update on
 * update. Creation happens when groupID is null or the repository finds no group for it.
 */
package org.bralaren.android.phr.sync

import java.util.Date
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

class UpsertReadDataGroupUseCase(
    private val dataGroupRepository: DataGroupRepository,
    private val dataGroupManager: DataGroupManager
) {

    suspend operator fun invoke(
        userId: Identifier<User>,
        groupID: Identifier<ReadDataGroup>?,
        data: com.google.crypto.tink.KeysetHandle,
        scopes: Set<Scope>,
        state: ReadDataGroup.State
    ): Identifier<ReadDataGroup> {
        val rootPrivateKeysetHandle = dataGroupManager.getRootReadDataGroupPrivateKeysetHandle()
        val existingGroup = groupID?.let {
            dataGroupRepository.getReadDataGroupById(it)
        }

        if (existingGroup == null) {
            // A new group takes only keyset, user, scopes and state from the caller; it has no
            // filters, refresh limits, provider or record ids, and no access to unreadable data.
            return dataGroupRepository.createReadDataGroup(
                parentKeyset = rootPrivateKeysetHandle,
                keyset = data,
                userId = userId,
                scopes = scopes,
                fetchedAfter = null,
                recordDateBefore = null,
                minActiveRefreshSeconds = null,
                minPassiveRefreshSeconds = null,
                providerIds = null,
                recordIds = null,
                state = state,
                hasAccessToUnreadableData = false
            )
        } else {
            // The saved group gets the passed scopes, encrypted for this group.
            val encryptedScopes = dataGroupRepository.encryptScopes(existingGroup.identifier, scopes)

            // The copy keeps every other field and stamps updatedAt with the current time.
            val updatedDataGroup = existingGroup.copy(
                state = state,
                encAllowedScopes = encryptedScopes,
                updatedAt = Date()
            )
            dataGroupRepository.updateReadDataGroupAndProxies(
                readDataGroup = updatedDataGroup,
                groupUpdate = rootPrivateKeysetHandle,
                proxiesUpdate = data
            )
            // The identifier is unchanged, so the caller gets back the id it passed.
            return updatedDataGroup.identifier
        }
    }
}
