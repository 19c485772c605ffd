/*
 * Serves as the storage layer for data groups, encrypted health records, their per-group proxies,
 * unreadable records, verifiable credentials and group update events. It does so by forwarding
 * each call to one of the injected DAOs. Identifiers come back from several DAOs as strings and
 * are turned into typed identifiers with Identifier.parse before they leave this class. Write
 * paths that touch more than one DAO run inside one transaction, in a fixed order: rows first,
 * then update events, then the caller's insertCodes callback. Reads of a record within a group go
 * through its proxy row, which ties a read data group to a record. Sync events are rebuilt from
 * per-type proxy summaries, keyed by user, provider and fetched time.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import android.database.Cursor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.TransactionRunner
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataProxyForFHIRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataQueryDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.EncryptedFHIRRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupUpdateEventDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.UnreadableFHIRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.VerifiableCredentialDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.WriteDataGroupDao
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecordWithHashedCodes
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventComponent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User
import java.util.Date

/**
 * Every suspend read or write below moves to ioDispatcher, except queryRecordsCursor,
 * deleteRecordById and getAllRecordIds(readDataGroup, ...). Methods that return a Flow hand back
 * the DAO flow, mapped at most, without switching dispatchers. Multi-step writes are grouped in
 * transactionRunner.runAsync.
 */
internal class DefaultDataGroupDataSource(
    val readDataGroupDao: ReadDataGroupDao,
    val writeDataGroupDao: WriteDataGroupDao,
    val encryptedFHIRRRecordDao: EncryptedFHIRRRecordDao,
    val dataProxyForFHIRRecordDao: DataProxyForFHIRRecordDao,
    private val dataQueryDao: DataQueryDao,
    val readDataGroupUpdateEventDao: ReadDataGroupUpdateEventDao,
    val unreadableFHIRRecordDao: UnreadableFHIRRecordDao,
    val verifiableCredentialDao: VerifiableCredentialDao,
    internal val transactionRunner: TransactionRunner,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    computeDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataGroupDataSource {

    override suspend fun getAllRecordIds(): Set<Identifier<EncryptedFHIRRRecord>> {
        return withContext(ioDispatcher) {
            // The DAO already returns distinct strings, and toSet keeps the result a set. A string
            // that Identifier.parse cannot parse is not caught here.
            unreadableFHIRRecordDao.getDistinctIdentifiers().map { Identifier.parse<EncryptedFHIRRRecord>(it) }.toSet()
        }
    }

    /**
     * Resolves a readable record as seen from one group, and needs both the group's proxy for the
     * record and the stored record itself.
     */
    override suspend fun getRecordWithProxy(
        group: ReadDataGroup,
        identifier: Identifier<EncryptedFHIRRRecord>
    ): EncryptedFHIRRecordWithProxy {
        return withContext(ioDispatcher) {
            // The proxy is looked up first, so a group that holds no proxy for the record is
            // refused before the record table is read. A missing record and a missing proxy
            // therefore both report PermissionDenied, never NoRecordForProxy.
            val proxy = dataProxyForFHIRRecordDao.getRecord(group.identifier, identifier) ?:
                throw DataGroupException.PermissionDenied()

            // At this point the group holds a proxy, so a missing record means the proxy points at
            // nothing, and that case gets its own exception.
            val record = encryptedFHIRRRecordDao.getRecord(identifier) ?:
                throw DataGroupException.NoRecordForProxy()

            // The result pairs the stored record with this group's proxy. Another group's proxy
            // for the same record is never returned here.
            EncryptedFHIRRecordWithProxy(encryptedFHIRRRecord = record, proxy = proxy)
        }
    }

    /**
     * Passes the DAO result through unchanged, so an unknown identifier gives null rather than an
     * exception.
     */
    override suspend fun getReadDataGroupById(identifier: Identifier<ReadDataGroup>): ReadDataGroup? {
        return withContext(ioDispatcher) { readDataGroupDao.getById(identifier) }
    }

    override suspend fun getUnreadableRecordById(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord? {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getRecord(identifier)
        }
    }

    /**
     * A single DAO call fetches the unreadable record together with this group's proxy, keyed by
     * the group's identifier and the record id. A null from the DAO is returned as is.
     */
    override suspend fun getUnreadableRecordAndProxy(
        group: ReadDataGroup,
        identifier: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecordWithProxy? {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getRecordAndProxy(
                readDataGroupId = group.identifier,
                recordId = identifier
            )
        }
    }

    override suspend fun getAllReadDataGroups(): List<ReadDataGroup> {
        return withContext(ioDispatcher) { readDataGroupDao.getAllOrderedByDateAdded() }
    }

    override suspend fun getReadDataGroup(): ReadDataGroup {
        return withContext(ioDispatcher) { readDataGroupDao.getRootDataGroup() }
    }

    override suspend fun getWriteDataGroup(identifier: Identifier<WriteDataGroup>): WriteDataGroup? {
        return withContext(ioDispatcher) { writeDataGroupDao.getDataGroup(identifier) }
    }

    /**
     * A single DAO update with no transaction around it. It touches neither proxies nor update
     * events.
     */
    override suspend fun updateUnreadableRecord(unreadableRecord: EncryptedUnreadableFHIRRecord) {
        withContext(ioDispatcher) {
            unreadableFHIRRecordDao.updateRecord(unreadableRecord)
        }
    }

    /**
     * Stores one readable record, its proxies and the matching group update events as one unit,
     * then lets the caller add derived code rows.
     */
    override suspend fun saveRecordWithProxies(
        proxies: EncryptedFHIRRecordWithProxies,
        updateEvents: List<ReadDataGroupUpdateEvent>,
        insertCodes: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ) {
        withContext(ioDispatcher) {
            // Every step below shares this transaction block. Update events and codes are
            // therefore written only as part of the same unit as the record they describe.
            transactionRunner.runAsync {
                val record = proxies.encryptedFHIRRRecord
                // Hashed codes are passed empty on purpose. Code rows come only from the
                // insertCodes callback further down, which receives the record's identifier.
                encryptedFHIRRRecordDao.insertRecordsWithProxies(
                    records = listOf(record),
                    recordProxies = proxies.proxies,
                    hashedCodes = emptyList()
                )
                // Events are stored after the record and proxies, inside the same block, so they
                // are never written on their own by this method.
                readDataGroupUpdateEventDao.insertEvents(updateEvents)
                // The callback runs last, after the record and its proxies are inserted, and gets
                // the identifier of the record just stored.
                insertCodes(record.identifier)
            }
        }
    }

    /**
     * Works like saveRecordWithProxies for a record that could not be read. It uses a single
     * unreadable-record insert and writes no update events.
     */
    override suspend fun saveUnreadableRecordWithProxies(
        proxies: EncryptedUnreadableFHIRRecordWithProxies,
        insertCodes: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                val record = proxies.encryptedUnreadableFHIRRRecord
                // Record and proxies go to the DAO in one call. Afterwards insertCodes receives
                // the unreadable record's identifier, inside the same transaction.
                unreadableFHIRRecordDao.insertRecordWithProxies(record, proxies.proxies)
                insertCodes(record.identifier)
            }
        }
    }

    /**
     * Adds proxies to existing records and logs the matching update events. Both steps share one
     * transaction, and neither is written without the other.
     */
    override suspend fun insertProxies(
        proxies: List<DataProxyForFHIRRecord>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                dataProxyForFHIRRecordDao.insertRecords(proxies)
                readDataGroupUpdateEventDao.insertEvents(updateEvents)
            }
        }
    }

    /**
     * Replaces a group's proxy set and its stored group row in one transaction, then records the
     * change as update events.
     */
    override suspend fun updateProxies(
        readDataGroup: ReadDataGroup,
        proxiesToRemove: Set<DataProxyForFHIRRecord>,
        proxiesToInsert: Set<DataProxyForFHIRRecord>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                // The group row is written first, so the group state stored alongside the proxy
                // change belongs to the same transaction.
                readDataGroupDao.updateDataGroup(readDataGroup)
                // Deletion runs before insertion. A proxy present in both sets is first removed
                // and then inserted again, so it survives. For example, remove {A, B} and insert
                // {B, C} leaves A gone and B and C stored.
                dataProxyForFHIRRecordDao.deleteRecords(proxiesToRemove.toList())
                // The sets become lists only because that is the form the DAO takes. Sets already
                // rule out duplicate entries within each argument.
                dataProxyForFHIRRecordDao.insertRecords(proxiesToInsert.toList())
                readDataGroupUpdateEventDao.insertEvents(updateEvents)
            }
        }
    }

    override suspend fun insertEncryptedRecords(
        records: List<EncryptedFHIRRRecord>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                encryptedFHIRRRecordDao.deleteRecords(records)
                readDataGroupUpdateEventDao.insertEvents(updateEvents)
            }
        }
    }

    override suspend fun insertUpdateEvents(
        userIdentifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                // The user's records of the provider, their proxies and unreadable records are
                // deleted in the same transaction that stores the events.
                encryptedFHIRRRecordDao.deleteForUserAndProvider(userIdentifier, dataProviderIdentifier)
                dataProxyForFHIRRecordDao.deleteForUserAndProvider(userIdentifier, dataProviderIdentifier)
                unreadableFHIRRecordDao.deleteByUserAndProvider(userIdentifier, dataProviderIdentifier)
                readDataGroupUpdateEventDao.insertEvents(updateEvents)
            }
        }
    }

    /**
     * A single DAO insert with no transaction. What happens when the identifier already exists is
     * left to the DAO.
     */
    override suspend fun saveWriteDataGroup(writeDataGroup: WriteDataGroup) {
        withContext(ioDispatcher) {
            writeDataGroupDao.insertDataGroup(writeDataGroup)
        }
    }

    override suspend fun deleteWriteDataGroup(identifier: Identifier<WriteDataGroup>) {
        withContext(ioDispatcher) {
            writeDataGroupDao.deleteDataGroup(identifier)
        }
    }

    override suspend fun getRecord(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedFHIRRRecord? {
        return withContext(ioDispatcher) { encryptedFHIRRRecordDao.getRecord(identifier) }
    }

    override suspend fun getRecordCount(): Int {
        return withContext(ioDispatcher) { readDataGroupDao.countDataGroups() }
    }

    override suspend fun getRecordData(
        dataGroup: ReadDataGroup,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): ByteArray? {
        return withContext(ioDispatcher) {
            dataProxyForFHIRRecordDao.getRecordDigest(dataGroup.identifier, recordIdentifier)
        }
    }

    /**
     * The Int from the DAO is returned unchanged. The caller can use it to tell whether any row
     * matched the identifier.
     */
    override suspend fun updateReadDataGroupState(
        identifier: Identifier<ReadDataGroup>,
        state: ReadDataGroup.State
    ): Int {
        return withContext(ioDispatcher) { readDataGroupDao.updateState(identifier, state) }
    }

    override suspend fun insertReadDataGroup(readDataGroup: ReadDataGroup) {
        withContext(ioDispatcher) { readDataGroupDao.insertDataGroup(readDataGroup) }
    }

    override suspend fun deleteReadDataGroupById(identifier: Identifier<ReadDataGroup>) {
        withContext(ioDispatcher) { readDataGroupDao.deleteById(identifier) }
    }

    /**
     * Only the identifier of the given group is used. Every other field of readDataGroup is
     * ignored when deleting.
     */
    override suspend fun deleteReadDataGroup(readDataGroup: ReadDataGroup) =
        deleteReadDataGroupById(readDataGroup.identifier)

    /**
     * Counts the distinct identifiers that getRecordIdsSince returns. That call already switches
     * to ioDispatcher, so no switch is needed here. Because the ids pass through a set, DAO rows
     * ["a", "a", "b"] count as 2.
     */
    override suspend fun countRecordsSince(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        since: Date
    ): Int = getRecordIdsSince(userId, dataProviderIdentifier, since).size

    /**
     * The resource ids are passed to the DAO as an array, in the order given, together with the
     * user and the provider.
     */
    override suspend fun getRecordsForProvider(
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        resourceIds: List<String>
    ): List<EncryptedFHIRRRecord> {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getRecordsByResourceIds(
                userIdentifier,
                dataProviderIdentifier,
                resourceIds.toTypedArray()
            )
        }
    }

    override suspend fun getRecordIdsForUser(userIdentifier: Identifier<User>): Set<Identifier<EncryptedFHIRRRecord>> {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getIdentifiersInError(userIdentifier)
                .map { Identifier.parse<EncryptedFHIRRRecord>(it) }
                .toSet()
        }
    }

    /**
     * Each string from the DAO is parsed, and toSet drops repeats. A string that cannot be parsed
     * throws out of this method, and the transform does not skip it.
     */
    override suspend fun getRecordIdSet(
        userIdentifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>
    ): Set<Identifier<EncryptedFHIRRRecord>> {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getIdentifiersForUserAndProvider(userIdentifier,
                dataProviderIdentifier
            ).map { Identifier.parse<EncryptedFHIRRRecord>(it) }.toSet()
        }
    }

    /**
     * Parses the identifiers the DAO matches for the user, the provider and the date. Whether the
     * date bound is inclusive is decided by the DAO query, not here.
     */
    override suspend fun getRecordIdsSince(
        userIdentifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        date: Date
    ): Set<Identifier<EncryptedFHIRRRecord>> {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getIdentifiersByFetchedTime(
                userIdentifier,
                dataProviderIdentifier,
                date
            ).map { Identifier.parse<EncryptedFHIRRRecord>(it) }.toSet()
        }
    }

    /**
     * The set is handed to the DAO unchanged. Identifiers with no stored row simply produce fewer
     * results.
     */
    override suspend fun getUnreadableRecords(identifiers: Set<Identifier<EncryptedFHIRRRecord>>): List<EncryptedUnreadableFHIRRecord> {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getRecordsByIdentifiers(identifiers)
        }
    }

    /**
     * Returns the DAO flow untouched. It emits null whenever this group has no proxy for the
     * record, and it runs on whatever context the collector uses.
     */
    override fun observeProxies(
        identifier: Identifier<ReadDataGroup>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): Flow<DataProxyForFHIRRecord?> {
        return dataProxyForFHIRRecordDao.observeRecord(identifier, recordIdentifier)
    }

    /**
     * Filters this group's proxies by the given record types. Each change the DAO observes
     * produces a new list.
     */
    override fun observeProxiesByType(
        identifier: Identifier<ReadDataGroup>,
        recordTypes: Array<FHIRRecordType>
    ): Flow<List<DataProxyForFHIRRecord>> {
        return dataProxyForFHIRRecordDao.observeRecordsByTypes(identifier, recordTypes)
    }

    /**
     * Every emission from the DAO is parsed again in full. One unparseable id fails the flow, and
     * the collector sees the exception.
     */
    override fun observeRecordIds(
        readDataGroup: ReadDataGroup
    ): Flow<List<Identifier<EncryptedFHIRRRecord>>> {
        return unreadableFHIRRecordDao.observeRecordIds(readDataGroup.identifier).map { ids ->
            ids.map { Identifier.parse<EncryptedFHIRRRecord>(it) }
        }
    }

    /**
     * Each emitted list of credential id strings is parsed into typed identifiers. A parse failure
     * ends the flow with that exception.
     */
    override fun observeVerifiableCredentialIds(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedVerifiableCredential>>> {
        return verifiableCredentialDao.observeCredentialIds(readDataGroup.identifier).map {
            it.map { Identifier.parse<EncryptedVerifiableCredential>(it) }
        }
    }

    /**
     * Both date bounds are passed through unchanged. Whether they are inclusive, and what happens
     * when fetchedAfter is later than fetchedBefore, depends only on the DAO query.
     */
    override fun observeRecordsInDateRange(
        identifier: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        fetchedAfter: Date,
        fetchedBefore: Date
    ): Flow<List<DataProxyForFHIRRecord>> {
        return dataProxyForFHIRRecordDao.observeRecordsFetchedBetween(
            readDataGroupId = identifier,
            userId = userId,
            providerId = providerId,
            fetchedAfter = fetchedAfter,
            fetchedBefore = fetchedBefore
        )
    }

    /**
     * Takes apart the three fields of a DataSyncEventIdentifier. Those are the same fields
     * getDataSyncEvents groups by, so an identifier taken from a DataSyncEvent selects exactly the
     * proxies summarised in that event.
     */
    override fun observeProxiesBySyncEvent(
        readDataGroupId: Identifier<ReadDataGroup>,
        dataSyncEventIdentifier: DataSyncEventIdentifier
    ): Flow<List<DataProxyForFHIRRecord>> {
        return dataProxyForFHIRRecordDao.observeRecordsFetchedAt(
            readDataGroupId = readDataGroupId,
            userId = dataSyncEventIdentifier.userId,
            providerId = dataSyncEventIdentifier.providerId,
            fetchedTime = dataSyncEventIdentifier.fetchedTime
        )
    }

    override fun observeProxiesForRecords(
        identifier: Identifier<ReadDataGroup>,
        recordIds: Set<Identifier<EncryptedFHIRRRecord>>
    ): Flow<List<DataProxyForFHIRRecord>> {
        // Passes the id set straight to the DAO flow. An empty set is not special-cased here.
        return dataProxyForFHIRRecordDao.observeRecordsByIds(identifier, recordIds)
    }

    override fun observeProxiesByIds(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        resourceIdsFromProvider: List<String>
    ): Flow<List<DataProxyForFHIRRecord>> {
        // Matches proxies by the ids the provider gave, scoped to one group, one user and one
        // provider.
        return dataProxyForFHIRRecordDao.observeRecordsByResourceIds(
            readDataGroupId,
            userId,
            providerId,
            resourceIdsFromProvider
        )
    }

    /**
     * Returns each of the group's proxies together with its hashed codes, as the DAO pairs them.
     */
    override suspend fun getProxiesWithHashedCodes(
        identifier: Identifier<ReadDataGroup>
    ): List<DataProxyForFHIRRecordWithHashedCodes> {
        return withContext(ioDispatcher) { dataProxyForFHIRRecordDao.getRecordsWithHashedCodes(identifier) }
    }

    override suspend fun getRecordIdsWithReadDataGroupIds(ids: Set<Identifier<EncryptedFHIRRRecord>>): List<RecordIdWithReadDataGroupId> {
        return withContext(ioDispatcher) { dataProxyForFHIRRecordDao.getReadDataGroupIdsByRecordIds(ids) }
    }

    /**
     * Reuses the combined insert with no records and no proxies, so only code rows are written. No
     * transactionRunner block wraps this call. When it is called from an insertCodes callback, it
     * runs inside that caller's transaction.
     */
    override suspend fun insertHashedCodes(codes: List<EncryptedFHIRRecordHashedCode>) {
        withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.insertRecordsWithProxies(
                records = emptyList(),
                recordProxies = emptyList(),
                hashedCodes = codes
            )
        }
    }

    /**
     * Stores one batch of readable and unreadable records, their proxies and the events in a
     * single transaction, then runs the caller's code step once for the whole batch.
     */
    override suspend fun saveRecordsBatch(
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        updateEvents: List<ReadDataGroupUpdateEvent>,
        insertCodes: suspend () -> Unit
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                // All readable records go in one DAO call, with their proxies flattened into one
                // list. Two records with 2 and 3 proxies give one insert of 2 records and 5
                // proxies. Codes are passed empty and left to insertCodes.
                encryptedFHIRRRecordDao.insertRecordsWithProxies(
                    records = records.map { it.encryptedFHIRRRecord },
                    recordProxies = records.flatMap { it.proxies },
                    hashedCodes = emptyList()
                )
                // Unreadable records are inserted one at a time, each with its own proxies, within
                // the same transaction. An empty list skips this step.
                unreadableRecords.forEach { unreadable ->
                    unreadableFHIRRecordDao.insertRecordWithProxies(unreadable.encryptedUnreadableFHIRRRecord, unreadable.proxies)
                }
                readDataGroupUpdateEventDao.insertEvents(updateEvents)
                // Unlike the single-record save, the callback gets no identifier. It must know the
                // batch's records by itself, and it runs after every row and event is stored.
                insertCodes()
            }
        }
    }

    /**
     * Stores a batch of credentials, their proxies and their type rows in one DAO call. No update
     * events are written by this method.
     */
    override suspend fun saveVerifiableCredentialsBatch(
        records: List<EncryptedVerifiableCredentialWithProxies>,
        insertCodes: (suspend () -> Unit)?
    ) {
        withContext(ioDispatcher) {
            transactionRunner.runAsync {
                val credentials = records.map { it.encryptedVerifiableCredential }
                val proxies = records.flatMap { it.proxies }
                // Types from every credential are flattened into one list, just as proxies are, so
                // the DAO receives three parallel bulk inputs.
                val codes = records.flatMap { it.types }

                verifiableCredentialDao.insertCredentials(
                    credentials = credentials,
                    proxies = proxies,
                    types = codes
                )

                // The code step is optional. With null, the transaction holds only the credential
                // insert.
                insertCodes?.invoke()
            }
        }
    }

    override suspend fun getHashedCodes(recordIdentifier: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode> {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getHashedCodesForRecord(recordIdentifier)
        }
    }

    /**
     * Although marked suspend, this only builds a flow. No query runs and no dispatcher is chosen
     * until the flow is collected.
     */
    override suspend fun getDataSyncEvents(identifier: Identifier<ReadDataGroup>): Flow<List<DataSyncEvent>> {
        return dataProxyForFHIRRecordDao.observeSyncEventSummaries(identifier).getDataSyncEvents()
    }

    /**
     * The Cursor goes straight to the caller, who owns it and must close it. The query runs in the
     * caller's context.
     */
    override suspend fun queryRecordsCursor(
        identifier: Identifier<ReadDataGroup>,
        query: DataQuery
    ): Cursor {
        return dataQueryDao.queryCursor(identifier, query)
    }

    /**
     * Runs the same DAO lookup as getUnreadableRecordById, so both give the same result for the
     * same identifier.
     */
    override suspend fun findUnreadableRecord(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord? {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getRecord(identifier)
        }
    }

    /**
     * Looks up an unreadable record by the provider's own resource id, scoped to one user and one
     * provider. It returns null when none matches.
     */
    override suspend fun getUnreadableRecordByResourceId(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        recordId: String
    ): EncryptedUnreadableFHIRRecord? {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getRecordByResourceId(userId, providerId, recordId)
        }
    }

    /**
     * Looks up an identifier already stored for the provider, the user, the resource id and the
     * type. When the DAO finds none, the result is null and no new identifier is made.
     */
    override suspend fun createRecordIdentifier(
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        resourceId: String,
        resourceType: FHIRRecordType
    ): Identifier<EncryptedFHIRRRecord>? {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getIdentifierByResourceId(
                dataProviderIdentifier,
                userIdentifier,
                resourceId,
                resourceType
            )?.let { Identifier.parse<EncryptedFHIRRRecord>(it) }
        }
    }

    /**
     * Keeps the DAO's order and any repeats, because the result is a list rather than a set.
     */
    override suspend fun getRecordIdsForGroup(readDataGroup: ReadDataGroup): List<Identifier<EncryptedFHIRRRecord>> {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getRecordIds(
                readDataGroupId = readDataGroup.identifier
            ).map {
                Identifier.parse<EncryptedFHIRRRecord>(it)
            }
        }
    }

    /**
     * A null provider id from the DAO passes through as null. Any other value is parsed and can
     * throw if it is malformed.
     */
    override suspend fun getDataProviderForRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>): Identifier<DataProvider>? {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.getProviderId(
                recordId = recordIdentifier
            )?.let {
                Identifier.parse<DataProvider>(it)
            }
        }
    }

    override suspend fun getRecordsForUser(
        user: Identifier<User>,
        provider: Identifier<DataProvider>
    ): List<EncryptedFHIRRRecord> {
        return withContext(ioDispatcher) {
            encryptedFHIRRRecordDao.getRecordsWithFragments(
                userId = user,
                providerId = provider
            )
        }
    }

    /**
     * Returns the DAO's Int as it comes. It runs on the caller's context, as the class comment
     * notes.
     */
    override suspend fun deleteRecordById(recordIdentifier: Identifier<EncryptedFHIRRRecord>): Int {
        return unreadableFHIRRecordDao.deleteRecord(recordIdentifier)
    }

    /**
     * Not part of the interface. It deletes the unreadable records of one user and one provider
     * that the DAO matches against the date, and returns the DAO's Int.
     */
    suspend fun deleteUnreadableRecordsFetchedBefore(
        userIdentifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        date: Date
    ): Int {
        return withContext(ioDispatcher) {
            unreadableFHIRRecordDao.deleteByUserProviderBefore(
                userIdentifier,
                providerIdentifier,
                date
            )
        }
    }

    /**
     * Returns the events the DAO selects by date across all groups, since no group identifier is
     * given.
     */
    override suspend fun getUpdateEventsSince(date: Date): List<ReadDataGroupUpdateEvent> {
        return withContext(ioDispatcher) { readDataGroupUpdateEventDao.getEventsAfter(date) }
    }

    override suspend fun getPendingRecordIds(
        readDataGroup: ReadDataGroup,
        excludeStoredRecords: Boolean
    ): List<Identifier<EncryptedFHIRRRecord>> {
       // When excludeStoredRecords is true, only ids without fragments are returned. Otherwise,
       // every id for the group's user is returned. Both branches run in the caller's context and
       // parse with Identifier.parse without catching failures.
       return if(excludeStoredRecords) {
           // Both queries are scoped to the group identifier and the group's own userId, so
           // proxies of another user never appear.
           dataProxyForFHIRRecordDao.getRecordIdsWithoutFragments(
               readDataGroupId = readDataGroup.identifier,
               userId = readDataGroup.userId
           )
       } else {
           dataProxyForFHIRRecordDao.getRecordIdsForUser(
               readDataGroupId = readDataGroup.identifier,
               userId = readDataGroup.userId
           )
       }.map { Identifier.parse<EncryptedFHIRRRecord>(it) }
    }

    override suspend fun getVerifiableCredentials(identifiers: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential> {
        return withContext(ioDispatcher) {
            verifiableCredentialDao.getCredentialsByIdentifiers(identifiers)
        }
    }

    /**
     * Fetches the credential together with this group's proxy in one DAO call, and returns null as
     * the DAO gives it.
     */
    override suspend fun getVerifiableCredentialWithProxy(
        group: ReadDataGroup,
        identifier: Identifier<EncryptedVerifiableCredential>
    ): EncryptedVerifiableCredentialWithProxy? {
        return withContext(ioDispatcher) {
            verifiableCredentialDao.getCredentialAndProxy(
                readDataGroupId = group.identifier,
                vcID = identifier
            )
        }
    }

    /**
     * Checks for the credential under the given user. The DAO alone decides the answer.
     */
    override suspend fun hasVerifiableCredential(
        identifier: Identifier<EncryptedVerifiableCredential>,
        userIdentifier: Identifier<User>
    ): Boolean {
        return withContext(ioDispatcher) {
            verifiableCredentialDao.hasCredential(identifier, userIdentifier)
        }
    }

    /**
     * Collects, for one group, the ids of records whose proxies have one of the given types.
     */
    override suspend fun getRecordIdsByType(
        readDataGroup: ReadDataGroup,
        recordTypes: Set<FHIRRecordType>
    ): Set<Identifier<EncryptedFHIRRRecord>> {
        return withContext(ioDispatcher) {
            // Identifiers that cannot be parsed are skipped.
            val recordIds = dataProxyForFHIRRecordDao.getRecordIdsByTypes(
                readDataGroupId = readDataGroup.identifier,
                fhirRecordTypes = recordTypes
            ).mapNotNull { id ->
                runCatching { Identifier.parse<EncryptedFHIRRRecord>(id) }.getOrNull()
            }

            // The set merges repeated ids after bad ones are dropped. DAO rows ["a", "bad", "a"]
            // become {a}.
            recordIds.toSet()
        }
    }

    /**
     * The parameter named user holds a read data group identifier. All of that group's proxies are
     * returned as the DAO lists them.
     */
    suspend fun getProxies(user: Identifier<ReadDataGroup>): List<DataProxyForFHIRRecord> {
        return withContext(ioDispatcher) {
            dataProxyForFHIRRecordDao.getRecordsForDataGroup(user)
        }

    }

    /**
     * Passes the group's identifier, the Long since value and the record type straight to the DAO
     * count. Any unit or day boundary for since is decided there.
     */
    suspend fun getProxyCount(user: ReadDataGroup, since: Long, type: FHIRRecordType): Int {
        return withContext(ioDispatcher) {
            dataProxyForFHIRRecordDao.countRecordsOnDay(user.identifier, since, type)
        }
    }

    /**
     * This overload limits events to one group and the date window. The other overload returns
     * every event of the group.
     */
    suspend fun getUpdateEvents(
        identifier: Identifier<ReadDataGroup>,
        startDate: Date,
        endDate: Date,
    ): List<ReadDataGroupUpdateEvent> = withContext(ioDispatcher) {
        readDataGroupUpdateEventDao.getEventsBetween(identifier, startDate, endDate)
    }

    /**
     * Same event rows as the overload above, with no date limits.
     */
    suspend fun getUpdateEvents(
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
                    recordCountsByType = eventComponents.map { it.recordType to it.recordCount }.toMap()
                )
            }
        }

    private fun Flow<List<String>>.getUnreadableRecordIdsFlow(): Flow<List<Identifier<EncryptedFHIRRRecord>>> =
        map { identifiers ->
            identifiers.map { Identifier.parse<EncryptedFHIRRRecord>(it) }
        }
}
