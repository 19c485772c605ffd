package org.bralaren.android.phr.data.fhir.datagroup

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User
import java.util.Date

internal class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider,
) : DataGroupRepository {

    private var cachedDataGroups: List<ReadDataGroup>? = null
    /**
     * Serialises group creation so the root lookup, insert, cache reset and proxy writes of two
     * calls never interleave.
     */
    private val mutex = Mutex()

    // Stores the new group with its encrypted scopes, then builds and inserts its proxy updates,
    // removing the group again if that work fails.
    override suspend fun createReadDataGroup(
        parentKeyset: KeysetHandle,
        keyset: KeysetHandle,
        userId: Identifier<User>,
        scopes: Set<Scope>?,
        fetchedAfter: Date?,
        recordDateBefore: Date?,
        minActiveRefreshSeconds: Long?,
        minPassiveRefreshSeconds: Long?,
        providerIds: List<Identifier<DataProvider>>?,
        recordIds: List<Identifier<EncryptedFHIRRRecord>>?,
        state: ReadDataGroup.State,
        hasAccessToUnreadableData: Boolean,
    ): Identifier<ReadDataGroup> = mutex.withLock {
        // Read the root before inserting, since the proxy update is computed against it.
        val rootGroup = getRootReadGroup()
        val readDataGroupId: Identifier<ReadDataGroup> = Identifier.generate()
        val keysetHandle = CryptoHelpers.serializeKeysetHandle(keyset)
        val dateCreated = Date()
        // -- Scopes --
        val codedScopes = null
        // The id is generated first because scope encryption takes it; null scopes stay null
        // rather than becoming an empty set.
        val encryptedScopes = if (scopes == null) null else encryptScopes(readDataGroupId, scopes)
        // -- /Scopes --
        val dateUpdated = Date()
        val readDataGroup = ReadDataGroup(
            readDataGroupId,
            isRoot = false,
            keysetHandle,
            dateCreated,
            userId,
            fetchedAfter,
            recordDateBefore,
            minActiveRefreshSeconds,
            minPassiveRefreshSeconds,
            providerIds,
            recordIds,
            state,
            hasAccessToUnreadableData,
            encryptedScopes,
            dateUpdated,
            codedScopes
        )
        dataSource.insertReadDataGroup(readDataGroup)
        // Drop the cache once the new row exists so later reads reload it with this group.
        cachedDataGroups = null
        try {
            val update = calculateReadDataGroupProxyUpdate(
                readDataGroup,
                keyset,
                rootGroup,
                parentKeyset
            )

            val updates = createUpdateEvents(update)
            dataSource.insertProxies(
                update.proxiesToInsert.toList(),
                updates
            )
        } catch (throwable: Throwable) {
            // Undo the insert so no group is left without its proxies, then rethrow the same
            // throwable (cancellation included) so the caller still sees the failure.
            dataSource.deleteReadDataGroupById(readDataGroup.identifier)
            throw throwable
        }
        // Reached only after the proxies were stored.
        readDataGroup.identifier
    }
}
