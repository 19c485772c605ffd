/*
 * Contract for storing and loading data group state: one write data group identifier, a read data
 * group identifier and private keyset per user, and one root read keyset. Getters return non-null
 * types, so an implementation must report a missing value some other way than returning null, such
 * as throwing.
 */
package org.bralaren.android.phr.data.fhir

import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

interface DataGroupManager {
    suspend fun getWriteDataGroupIdentifier(): Identifier<WriteDataGroup>
    suspend fun setWriteDataGroupIdentifier(identifier: Identifier<WriteDataGroup>)

    suspend fun getReadDataGroupIdentifier(userIdentifier: Identifier<User>): Identifier<ReadDataGroup>
    suspend fun setReadDataGroupIdentifier(identifier: Identifier<ReadDataGroup>, userIdentifier: Identifier<User>)

    suspend fun getReadDataGroupPrivateKeysetHandle(userIdentifier: Identifier<User>): KeysetHandle
    suspend fun setReadDataGroupPrivateKeysetHandle(keysetHandle: KeysetHandle, userIdentifier: Identifier<User>)

    suspend fun getRootReadDataGroupPrivateKeysetHandle(): KeysetHandle
    suspend fun setRootReadDataGroupPrivateKeysetHandle(keysetHandle: KeysetHandle)
}
