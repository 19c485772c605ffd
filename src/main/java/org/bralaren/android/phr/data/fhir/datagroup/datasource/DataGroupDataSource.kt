/*
 * Declares the storage contract behind data groups: encrypted FHIR records and their proxies per
 * read data group, unreadable records, verifiable credentials, hashed codes, sync and update
 * events, and read and write data group rows. Records are addressed by record identifier or by
 * user and provider, while proxy lookups are scoped by a read data group. Suspend methods return
 * one-off snapshots, and Flow-returning methods give streams to observe. Many writes take
 * ReadDataGroupUpdateEvent lists or suspend callbacks next to the data, so a caller hands events
 * over in the same call as the write.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import android.database.Cursor
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecordWithHashedCodes
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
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

interface DataGroupDataSource {

    /**
     * Records and their update events go in one call; insertProxies and saveRecordWithProxies use
     * the same pairing.
     */
    suspend fun insertEncryptedRecords(
        encryptedHealthRecordInfos: List<EncryptedFHIRRRecord>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    )

    /**
     * Stores events scoped by user and provider, with no record or proxy rows passed alongside
     * them.
     */
    suspend fun insertUpdateEvents(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    )

    suspend fun insertHashedCodes(
        hashedCodes: List<EncryptedFHIRRecordHashedCode>
    )

    suspend fun insertProxies(
        proxies: List<DataProxyForFHIRRecord>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    )

    /**
     * Returns one record's EncryptedFHIRRecordHashedCode rows, the same type insertHashedCodes
     * takes.
     */
    suspend fun getHashedCodes(recordId: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode>

    /**
     * Same user and provider scope as getRecordIdsSince; this one returns a count, that one the
     * identifiers.
     */
    suspend fun countRecordsSince(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        since: Date
    ): Int

    /**
     * Takes the provider before the user, the reverse of countRecordsSince and getRecordsForUser,
     * and takes record types as plain strings rather than FHIRRecordType; named arguments keep
     * them from being mixed up.
     */
    suspend fun getRecordsForProvider(
        dataProviderIdentifier: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordTypes: List<String>
    ): List<EncryptedFHIRRRecord>

    /**
     * A Set, so each identifier appears once.
     */
    suspend fun getRecordIdSet(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>
    ): Set<Identifier<EncryptedFHIRRRecord>>

    /**
     * Takes the user as well as the credential, like VerifiableCredentialDao.hasCredential, which
     * matches on both.
     */
    suspend fun hasVerifiableCredential(
        credentialIdentifier: Identifier<EncryptedVerifiableCredential>,
        userId: Identifier<User>
    ): Boolean

    suspend fun getRecordIdsForUser(
        userId: Identifier<User>
    ): Set<Identifier<EncryptedFHIRRRecord>>
    /**
     * Unlike the other delete methods in this interface, returns an Int.
     */
    suspend fun deleteRecordById(identifier: Identifier<EncryptedFHIRRRecord>): Int

    suspend fun deleteWriteDataGroup(
        identifier: Identifier<WriteDataGroup>
    )

    /**
     * Deletes by the whole ReadDataGroup; deleteReadDataGroupById takes only its identifier.
     */
    suspend fun deleteReadDataGroup(
        readDataGroup: ReadDataGroup
    )

    suspend fun deleteReadDataGroupById(
        readDataGroupId: Identifier<ReadDataGroup>
    )

    suspend fun insertReadDataGroup(readDataGroup: ReadDataGroup)

    suspend fun saveWriteDataGroup(
        dataGroup: WriteDataGroup
    )

    suspend fun getWriteDataGroup(identifier: Identifier<WriteDataGroup>): WriteDataGroup?

    suspend fun getReadDataGroup() : ReadDataGroup

    /**
     * Nullable, unlike getReadDataGroup, so callers must handle a null result.
     */
    suspend fun getReadDataGroupById(
        readDataGroupId: Identifier<ReadDataGroup>
    ) : ReadDataGroup?

    suspend fun getAllReadDataGroups() : List<ReadDataGroup>

    suspend fun updateReadDataGroupState(
        readDataGroupId: Identifier<ReadDataGroup>,
        newState: ReadDataGroup.State
    ) : Int

    /**
     * Update events come as a list, and unusableRecord is a separate suspend callback that
     * receives a record identifier.
     */
    suspend fun saveRecordWithProxies(
        healthRecord: EncryptedFHIRRecordWithProxies,
        events: List<ReadDataGroupUpdateEvent>,
        unusableRecord: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    )

    /**
     * events is an optional suspend callback with no arguments; null is allowed.
     */
    suspend fun saveVerifiableCredentialsBatch(
        credentials: List<EncryptedVerifiableCredentialWithProxies>,
        events: (suspend () -> Unit)?,
    )

    suspend fun getRecord(recordId: Identifier<EncryptedFHIRRRecord>): EncryptedFHIRRRecord?

    suspend fun getRecordCount(): Int

    suspend fun getRecordsForUser(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
    ): List<EncryptedFHIRRRecord>

    /**
     * Needs the ReadDataGroup, not just the record id, and the result is nullable.
     */
    suspend fun getRecordData(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): ByteArray?

    suspend fun getDataProviderForRecord(recordId: Identifier<EncryptedFHIRRRecord>) : Identifier<DataProvider>?

    suspend fun getUnreadableRecordAndProxy(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): EncryptedUnreadableFHIRRecordWithProxy?

    suspend fun getRecordWithProxy(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): EncryptedFHIRRecordWithProxy?

    suspend fun updateUnreadableRecord(unreadableRecord: EncryptedUnreadableFHIRRecord)

    /**
     * Emits a single nullable proxy, so the stream can carry null values.
     */
    fun observeProxies(
        readDataGroupId: Identifier<ReadDataGroup>,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): Flow<DataProxyForFHIRRecord?>

    fun observeProxiesForRecords(
        readDataGroupId: Identifier<ReadDataGroup>,
        recordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>,
    ): Flow<List<DataProxyForFHIRRecord>>

    suspend fun getProxiesWithHashedCodes(
        readDataGroupId: Identifier<ReadDataGroup>,
    ) : List<DataProxyForFHIRRecordWithHashedCodes>

    suspend fun getRecordIdsForGroup(
        readDataGroup: ReadDataGroup,
    ): List<Identifier<EncryptedFHIRRRecord>>


    fun observeProxiesByType(
        readDataGroupId: Identifier<ReadDataGroup>,
        recordTypes: Array<FHIRRecordType>,
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * resourceIds are the provider's own resource id strings, scoped by user and provider as in
     * UnreadableFHIRRecordDao.getRecordByResourceId.
     */
    fun observeProxiesByIds(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        resourceIds: List<String>
    ):  Flow<List<DataProxyForFHIRRecord>>

    /**
     * Emits typed identifiers, while the DAO observeRecordIds queries return raw strings.
     */
    fun observeRecordIds(
        readDataGroup: ReadDataGroup,
    ): Flow<List<Identifier<EncryptedFHIRRRecord>>>

    fun observeProxiesBySyncEvent(
        readDataGroupId: Identifier<ReadDataGroup>,
        syncEvent: DataSyncEventIdentifier,
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Suspends to obtain the Flow; collecting it is a separate step.
     */
    suspend fun getDataSyncEvents(
        readDataGroupId: Identifier<ReadDataGroup>,
    ): Flow<List<DataSyncEvent>>

    /**
     * Filtered by date alone, with no user, provider or group scope.
     */
    suspend fun getUpdateEventsSince(date: Date): List<ReadDataGroupUpdateEvent>

    suspend fun getRecordIdsWithReadDataGroupIds(
        allRecordIds: Set<Identifier<EncryptedFHIRRRecord>>
    ): List<RecordIdWithReadDataGroupId>

    suspend fun getPendingRecordIds(
        readDataGroup: ReadDataGroup,
        includeUnreadable: Boolean,
    ): List<Identifier<EncryptedFHIRRRecord>>

    suspend fun getRecordIdsByType(
        readDataGroup: ReadDataGroup,
        typeSet: Set<FHIRRecordType>
    ): Set<Identifier<EncryptedFHIRRRecord>>

    /**
     * VerifiableCredentialDao.observeCredentialIds emits raw strings, while this emits typed
     * identifiers.
     */
    fun observeVerifiableCredentialIds(
        readDataGroup: ReadDataGroup
    ): Flow<List<Identifier<EncryptedVerifiableCredential>>>

    suspend fun getRecordIdsSince(
        user: Identifier<User>,
        provider: Identifier<DataProvider>,
        since: Date
    ): Set<Identifier<EncryptedFHIRRRecord>>

    /**
     * Takes the proxies to delete, the proxies to insert and the events in one call; because they
     * are sets, proxies that are equal collapse before the call.
     */
    suspend fun updateProxies(
        readDataGroup: ReadDataGroup,
        proxiesToDelete: Set<DataProxyForFHIRRecord>,
        proxiesToInsert: Set<DataProxyForFHIRRecord>,
        updateEvents: List<ReadDataGroupUpdateEvent>
    )

    suspend fun getAllRecordIds(): Set<Identifier<EncryptedFHIRRRecord>>

    suspend fun getVerifiableCredentialWithProxy(
        readDataGroup: ReadDataGroup,
        vcID: Identifier<EncryptedVerifiableCredential>
    ): EncryptedVerifiableCredentialWithProxy?

    suspend fun getUnreadableRecordById(recordId: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord?

    suspend fun findUnreadableRecord(recordId: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord?

    suspend fun getUnreadableRecords(recordIds: Set<Identifier<EncryptedFHIRRRecord>>): List<EncryptedUnreadableFHIRRecord>

    /**
     * Returns an Android Cursor, which the caller must close when done reading.
     */
    suspend fun queryRecordsCursor(
        readDataGroupIdentifier: Identifier<ReadDataGroup>,
        query: DataQuery
    ): Cursor

    suspend fun getVerifiableCredentials(
        identifiers: Set<Identifier<EncryptedVerifiableCredential>>
    ): List<EncryptedVerifiableCredential>

    /**
     * The result is nullable, so callers must handle the case where no identifier is returned.
     */
    suspend fun createRecordIdentifier(
        dataProvider: Identifier<DataProvider>,
        userId: Identifier<User>,
        resourceIdFromProvider: String,
        recordType: FHIRRecordType
    ): Identifier<EncryptedFHIRRRecord>?

    suspend fun getUnreadableRecordByResourceId(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        resourceIdFromProvider: String
    ): EncryptedUnreadableFHIRRecord?

    suspend fun saveUnreadableRecordWithProxies(
        unusableHealthRecord: EncryptedUnreadableFHIRRecordWithProxies,
        events: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    )

    /**
     * Takes readable and unreadable records together, with update events given both as a list and
     * as events2, a suspend callback with no arguments.
     */
    suspend fun saveRecordsBatch(
        availableRecords: List<EncryptedFHIRRecordWithProxies>,
        unusableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        events: List<ReadDataGroupUpdateEvent>,
        events2: suspend () -> Unit
    )

    /**
     * Scoped by read group, user and provider, between startDate and endDate.
     */
    fun observeRecordsInDateRange(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        startDate: Date,
        endDate: Date
    ): Flow<List<DataProxyForFHIRRecord>>

}
