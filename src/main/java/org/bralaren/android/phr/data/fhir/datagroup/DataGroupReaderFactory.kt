/*
 * Builds a DataGroupReader for one user. It looks up that user's read data group and its private
 * keyset through the DataGroupManager, then combines them with the shared repository and resource
 * inflator factory in a DefaultDataGroupReader.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator.HAPIFHIRResourceInflatorFactory
import org.bralaren.android.phr.data.user.User

class DataGroupReaderFactory(
    private val dataGroupRepository: DataGroupRepository,
    private val resourceInflatorFactory: HAPIFHIRResourceInflatorFactory
) {
    suspend fun create(
        userIdentifier: Identifier<User>,
        dataGroupManager: DataGroupManager
    ): DataGroupReader {
        val dataGroupIdentifier = dataGroupManager.getReadDataGroupIdentifier(userIdentifier)
        // A missing group raises NoSuchDataGroup, with the group identifier as its message,
        // instead of returning null.
        val dataGroup = dataGroupRepository.getReadDataGroupById(dataGroupIdentifier)?:
        throw DataGroupException.NoSuchDataGroup(dataGroupIdentifier.toString())
        // Fetched only after the group lookup succeeds, so a missing group never triggers a key
        // request.
        val decryptionKey = dataGroupManager.getReadDataGroupPrivateKeysetHandle(userIdentifier)
        return DefaultDataGroupReader(dataGroup, decryptionKey, resourceInflatorFactory,
            dataGroupRepository)
    }
}
