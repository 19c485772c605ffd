package org.bralaren.android.phr.data.fhir.datagroup.datasource

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.TransactionRunner
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataProxyForFHIRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.EncryptedFHIRRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupUpdateEventDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.UnreadableFHIRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventComponent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRRecordProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent

/**
 * Room-style DAO access for data groups. Every public call switches to ioDispatcher, so callers
 * may invoke it from any coroutine context.
 */
class DefaultDataGroupDataSource(
    private val transactionRunner: TransactionRunner,
    val proxyDao: DataProxyForFHIRRecordDao,
    val encryptedRecordDao: EncryptedFHIRRRecordDao,
    val readDataGroupUpdateEventDao: ReadDataGroupUpdateEventDao,
    val unreadableRecordDao: UnreadableFHIRRecordDao,
    private val ioDispatcher: CoroutineDispatcher,
): DataGroupDataSource {

    override suspend fun deleteRecordsAndProxies(
        userId: Identifier<*>,
        providerId: Identifier<*>,
        events: List<ReadDataGroupUpdateEvent>
    ) {
        // The whole transaction runs on ioDispatcher, keeping the blocking database work off the
        // caller's thread.
        withContext(ioDispatcher) {
            // The three deletes and the event insert run in one transaction, so if any step fails
            // none of them is committed, and records, proxies and unreadable entries for the user
            // and provider are never left partly removed.
            transactionRunner.runInTransaction {
                encryptedRecordDao.deleteForUserAndProvider(userId, providerId)
                proxyDao.deleteForUserAndProvider(userId, providerId)
                unreadableRecordDao.deleteByUserAndProvider(userId, providerId)
                // The update events are written in the same transaction as the deletes, so they
                // are stored only if every delete for this user and provider succeeds.
                readDataGroupUpdateEventDao.insertEvents(events)
            }
        }
    }

    override suspend fun getProxies(user: Identifier<ReadDataGroup>): List<FHIRRecordProxy> {
        return withContext(ioDispatcher) {
            proxyDao.getRecordsForDataGroup(user)
        }

    }

    override suspend fun getProxyCount(user: ReadDataGroup, since: Long, type: FHIRRecordType): Int {
        return withContext(ioDispatcher) {
            proxyDao.countRecordsOnDay(user.identifier, since, type)
        }
    }

    override suspend fun getUpdateEvents(
        identifier: Identifier<ReadDataGroup>,
        startDate: Date,
        endDate: Date,
    ): List<ReadDataGroupUpdateEvent> = withContext(ioDispatcher) {
        readDataGroupUpdateEventDao.getEventsBetween(identifier, startDate, endDate)
    }

    override suspend fun getUpdateEvents(
        identifier: Identifier<ReadDataGroup>
    ): List<ReadDataGroupUpdateEvent> = withContext(ioDispatcher) {
        readDataGroupUpdateEventDao.getEventsForDataGroup(identifier)
    }

    // Groups the components by sync event and collects the record count per record type.
    private fun Flow<List<DataSyncEventComponent>>.getDataSyncEvents(): Flow<List<DataSyncEvent>> =
        map { components ->
            components.groupBy { component ->
                DataSyncEventIdentifier(
                    userId = component.userId,
                    providerId = component.providerId,
                    fetchedTime = component.fetchedTime,
                )
            }.map { (event, eventComponents) ->
                DataSyncEvent(
                    identifier = event,
                    dataCounts = eventComponents.map { it.recordType to it.recordCount }.toMap()
                )
            }
        }

    /**
     * Converts each stored id string into a record identifier for every list the flow emits; an
     * empty list maps to an empty list.
     */
    private fun Flow<List<String>>.getUnreadableRecordIdsFlow(): Flow<List<Identifier<EncryptedFHIRRRecord>>> =
        map { identifiers ->
            identifiers.map (Identifier.Companion::fromString)
        }

}
