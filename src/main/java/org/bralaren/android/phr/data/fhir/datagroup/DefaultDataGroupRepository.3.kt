package org.bralaren.android.phr.data.fhir.datagroup

import android.database.Cursor
import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

class DefaultDataGroupRepository constructor(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider
) : DataGroupRepository {

    companion object
    
    override suspend fun pruneOrphanedResources(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ) {
        val syncedTime = SynchronizedTime.now() ?: throw DataGroupException.NoSynchronizedTime()
        val records = dataSource.getRecordsForUser(userId, providerId)
        // Part of each provider resource id before any '#'
        val providerResourceIds = records.mapNotNull { record -> record.resourceIdFromProvider.split("#").firstOrNull() }.toSet()
        if (providerResourceIds.isEmpty()) {
            return
        }
        val potentiallyActiveRecords = dataSource.getRecordsForProvider(providerId, userId, providerResourceIds.toList())
        val activeRecords = potentiallyActiveRecords.filter { !it.isEnteredInError }
        val allReferencedIds = activeRecords.flatMap { it.referencedResourceIds ?: listOf() }.toSet()
        val orphanedRecords = records.filter { !allReferencedIds.contains(it.resourceIdFromProvider) }
        val orphanedRecordsIds = orphanedRecords.map { it.identifier }.toSet()
        val entitiesToUpdateEvents = dataSource.getRecordIdsWithReadDataGroupIds(orphanedRecordsIds)
        val updateEvents = entitiesToUpdateEvents.map {
            ReadDataGroupUpdateEvent(
                Identifier.generate(),
                it.readDataGroupId, it.recordId,
                syncedTime,
                ReadDataGroupUpdateEvent.UpdateType.DELETE
            )
        }
        dataSource.insertEncryptedRecords(orphanedRecords, updateEvents)
    }

    suspend fun insertUnreadableResource(
        writeGroup: WriteDataGroup,
        resourceWithDigest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        overwrite: Boolean,
        reinsert: Boolean,
        saveProxy: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ): Identifier<EncryptedFHIRRRecord> {
        checkHasRootReadGroup()
        writeGroup.ensureRecordTypeAllowed(recordType)
        val hasDataToBeInserted = unreadableResourceNeedsInsertion(resourceWithDigest, providerId, userId)
        if (!hasDataToBeInserted && !reinsert) {
            throw DataGroupException.InsertionNotNeeded()
        }
        val resource = resourceWithDigest.resource
        val scopeReadGroups = getReadDataGroups(userId, resource)
        validateReadGroups(scopeReadGroups)
        val records = computeEncryptedUnreadableFHIRRecordWithProxies(writeGroup, scopeReadGroups, resourceWithDigest, providerId, userId, date, reason, overwrite)
        dataSource.saveUnreadableRecordWithProxies(records, saveProxy)
        return records.encryptedUnreadableFHIRRecord.identifier
    }

    override suspend fun queryCursor(identifier: Identifier<ReadDataGroup>, query: DataQuery): Cursor? {
        return dataSource.queryRecordsCursor(identifier, query)
    }

}
