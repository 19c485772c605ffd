package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

class DefaultDataGroupRepository internal constructor(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider,
    private val mutex: Mutex,
) : DataGroupRepository {

    companion object {}

    private var cachedDataGroups: List<ReadDataGroup>? = null

    override fun observeDataProxiesBetween(
        readDataGroup: ReadDataGroup,
        providerId: Identifier<DataProvider>,
        fetchedAfter: Date,
        fetchedBefore: Date
    ): Flow<List<DataProxyForFHIRRecord>> =
        dataSource.observeDataProxiesByDates(
            readDataGroup.identifier,
            readDataGroup.userId,
            providerId,
            fetchedAfter,
            fetchedBefore
        )

    override suspend fun createWriteDataGroup(
        name: String,
        recordTypes: List<FHIRRecordType>
    ): Identifier<WriteDataGroup> {
        // Write groups may only be created once a root read group exists.
        checkHasRootReadGroup()
        val dataGroup =
            WriteDataGroup(
                identifier = Identifier(),
                name = name,
                creationDate = Date(),
                recordTypes = recordTypes
            )
        dataSource.saveWriteDataGroup(dataGroup)
        return dataGroup.identifier
    }

    override suspend fun deleteRecordsAndProxies(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ) {
        // Fails before anything is read or written when synchronized time is unavailable. Every
        // DELETE event in one call shares this timestamp.
        val currentTime =
            SynchronizedTime.now() ?: throw DataGroupException.NoSynchronizedTime()
        val ids = dataSource.getRecordIdSet(userId, providerId)
        dataSource
            .getRecordIdsWithReadDataGroupIds(ids)
            .map {
                // One DELETE event for each record and read group pair, each with its own fresh
                // identifier. An empty id set inserts an empty list.
                ReadDataGroupUpdateEvent(
                    identifier = Identifier(),
                    recordIdentifier = it.recordId,
                    readDataGroupIdentifier = it.readDataGroupId,
                    timeStamp = currentTime,
                    updateType = ReadDataGroupUpdateEvent.UpdateType.DELETE
                )
            }
            .let { dataSource.insertUpdateEvents(userId, providerId, it) }
    }

    override fun observeDataProxiesByTypes(
        readDataGroup: ReadDataGroup,
        recordTypes: Array<FHIRRecordType>
    ) = dataSource.observeProxiesByType(readDataGroup.identifier, recordTypes)

    override suspend fun updateReadDataGroupAndProxies(
        readDataGroup: ReadDataGroup,
        groupUpdate: KeysetHandle,
        proxiesUpdate: KeysetHandle
    ) {
        // The lock covers reading the root group, computing the update and writing the proxies, so
        // concurrent updates cannot compute against the same stale root group. The cache is
        // cleared before the write, so later readers reload the groups.
        mutex.withLock {
            getRootReadGroup()
                .let { calculateReadDataGroupProxyUpdate(readDataGroup, groupUpdate, it, proxiesUpdate) }
                .let { createUpdateEvents(it) to it }
                .also { cachedDataGroups = null }
                .let { (events, update) ->
                    dataSource.updateProxies(
                        readDataGroup,
                        proxiesToDelete = update.proxiesToDelete,
                        proxiesToInsert = update.proxiesToInsert,
                        updateEvents = events
                    )
                }
        }
    }

    // A resource needs insertion when no stored record exists for it, or when the stored
    // record is outdated and was fetched before the given time.
    override suspend fun resourceNeedsInsertion(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>?,
        resourceWithDigest: ResourceWithDataAndDigest,
        sourceProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        recordType: FHIRRecordType,
        fetchedTime: Date
    ): Boolean {
        val resourceId = resourceWithDigest.resource.idElement.idPart
        // A resource without meta gives a null version, and shouldUpdate receives that null.
        val resourceVersion = resourceWithDigest.resource.meta?.lastUpdated

        // With no identifier given, one is derived from the provider, user, resource id and type.
        // If none can be derived, the resource is treated as new.
        val recordId =
            recordIdentifier
                ?: (dataSource.createRecordIdentifier(
                    providerId = sourceProviderIdentifier,
                    userId = userIdentifier,
                    idString = resourceId,
                    resourceType = recordType
                ) ?: return true)

        // Having an identifier but no stored record also means insertion.
        val existing = dataSource.getRecord(recordId) ?: return true

        // Both checks must pass. An equal fetchedTime returns false, so a resource fetched again
        // at the same instant is not inserted twice.
        return existing.shouldUpdate(resourceVersion, resourceWithDigest.digest) &&
            fetchedTime > existing.fetchedTime
    }
}
