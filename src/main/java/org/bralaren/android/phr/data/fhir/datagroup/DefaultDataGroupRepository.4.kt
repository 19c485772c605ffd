package org.bralaren.android.phr.data.fhir.datagroup

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * All reads and writes of cachedDataGroups happen while holding mutex, which is supplied by the
 * caller and may be shared.
 */
internal class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider,
    private val dispatcher: CoroutineDispatcher,
    private val mutex: Mutex
): DataGroupRepository {
    /**
     * Null until the first load. Once set, it is returned as is and never refreshed here.
     */
    private var cachedDataGroups: List<ReadDataGroup>? = null


    // Loads the read data groups once and caches them for later calls.
    private suspend fun readDataGroups(): List<ReadDataGroup> {
        return mutex.withLock {
            // The lock makes concurrent first callers wait, so the data source is queried only
            // once.
            cachedDataGroups ?: withContext(dispatcher) {
                dataSource.getAllReadDataGroups()
            }.also { cachedDataGroups = it }
        }
    }

    override suspend fun readUnreadableRecordWithProxy(
        group: ReadDataGroup,
        id: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecordWithProxy {
        return dataSource.getUnreadableRecordAndProxy(group, id)
    }

    override suspend fun readUnreadableRecords(
        ids: Set<Identifier<EncryptedFHIRRRecord>>
    ): List<EncryptedUnreadableFHIRRecord> {
        return dataSource.getUnreadableRecords(ids)
    }

    override suspend fun readWriteDataGroup(id: Identifier<WriteDataGroup>): WriteDataGroup {
        return dataSource.getWriteDataGroup(id)
    }

    suspend fun rotateReadGroupKey(newReadGroup: ReadDataGroup, readGroupKey: KeysetHandle) {
        mutex.withLock {
            TODO()
        }
    }

    suspend fun rotateRootReadGroupKey(
        newReadGroup: KeysetHandle,
        oldReadGroup: KeysetHandle
    ) {
        mutex.withLock {
            val rootDataGroup = getRootReadGroup()

            TODO()
        }
    }

    // A resource needs insertion when it has no id, no stored record yet, or a changed digest.
    private suspend fun unreadableResourceNeedsInsertion(
        resource: ResourceWithDataAndDigest,
        dataProviderId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): Boolean {
        return resource.resource.idElement?.idPart?.let { rawIdPart ->
            val record = dataSource.getUnreadableRecordByResourceId(userId, dataProviderId, rawIdPart)
            // With no stored record the digest is null, which fails to match the resource's
            // digest, so the resource is inserted.
            !record?.digest.contentEquals(resource.digest)
        } ?: true
    }

    override suspend fun insertVerifiableCredentials(
        dataGroup: WriteDataGroup,
        verifiableCredentials: List<EncryptedVerifiableCredentialWithProxies>,
        insertVerifiableCredentialsOp: suspend () -> Unit,
        state: ReadDataGroupState,
    ) {
        mutex.withLock {
            // The lock is already held, so readDataGroups() must not be called here, because Mutex
            // is not reentrant and it would deadlock. A fresh load here is not stored in the
            // cache.
            val dataGroups = cachedDataGroups ?: dataSource.getAllReadDataGroups()

            val currentState = buildState(dataGroups)

            // The comparison and the save run under one lock hold, so no locked update can change
            // the groups in between.
            if(state != currentState) {
                throw DataGroupException.DataGroupOutOfDate(
                    "ReadDataGroups have changed since insert was prepared"
                )
            }

            dataSource.saveVerifiableCredentialsBatch(
                verifiableCredentials, insertVerifiableCredentialsOp
            )
        }
    }
}
