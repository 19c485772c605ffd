/*
 * Declares the storage contract for read and write data groups, their FHIR records, unreadable
 * records, verifiable credentials, data proxies, hashed codes and sync events. Writing a record
 * takes two steps. A computeDataFor... method builds one record-with-proxies value, and
 * insertRecords or insertVerifiableCredentials then stores a batch of such values along with a
 * ReadDataGroupState, the type getReadDataGroupState returns. Methods named observe... return
 * Flows and are not suspend, so they can be built outside a coroutine. Apart from those,
 * encryptScopes and getAllowedScopes are the only non-suspend members. Keys come in as Tink
 * KeysetHandle values when read groups are created or their keys are replaced.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import android.database.Cursor

import java.util.Date

import kotlinx.coroutines.flow.Flow

import com.google.crypto.tink.KeysetHandle

import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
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
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * DataGroupWriterFactory takes an implementation of this interface, looks up groups through
 * readWriteDataGroup, and passes the same instance on to each writer it builds.
 */
interface DataGroupRepository {
    /**
     * The result is a plain String keyed by group id, while getAllowedScopes reads scopes from a
     * ReadDataGroup object; no member here takes that String back as input.
     */
    fun encryptScopes(readDataGroupId: Identifier<ReadDataGroup>, scopes: Set<Scope>): String
    /** The scopes a read group allows, decrypted; null when the group has none. */
    fun getAllowedScopes(readDataGroup: ReadDataGroup): Set<Scope>?

    suspend fun getAllReadDataGroups(): List<ReadDataGroup>
    /**
     * Nullable result: callers must handle the case where no group comes back for the identifier.
     */
    suspend fun getReadDataGroupById(identifier: Identifier<ReadDataGroup>): ReadDataGroup?
    suspend fun deleteReadDataGroup(readDataGroupId: Identifier<ReadDataGroup>)

    /**
     * Emits a fresh List for one group each time the Flow produces a value, whereas
     * getAllRecordIds below is a one-shot suspend call.
     */
    fun observeRecordIds(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedFHIRRRecord>>>
    /**
     * Takes no group or user, so the result is not narrowed to any ReadDataGroup; being a Set, it
     * cannot hold the same identifier twice.
     */
    suspend fun getAllRecordIds(): Set<Identifier<EncryptedFHIRRRecord>>
    /**
     * User, provider and date together narrow the lookup. countRecordsSince takes the same three
     * keys.
     */
    suspend fun getRecordIdentifiers(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        since: Date,
    ): Set<Identifier<EncryptedFHIRRRecord>>

    /**
     * The flag is named get and its effect is up to the implementation; the result is an ordered
     * List, not a Set.
     */
    suspend fun getPendingRecordIds(readDataGroup: ReadDataGroup, get: Boolean): List<Identifier<EncryptedFHIRRRecord>>
    /**
     * Returns a List for one group, unlike getRecordIdsByType, which narrows by type and returns a
     * Set.
     */
    suspend fun getRecordIdsForGroup(dataGroup: ReadDataGroup): List<Identifier<EncryptedFHIRRRecord>>
    /**
     * Combines a group with a set of record types; the result is a Set, so overlapping matches
     * collapse to one identifier.
     */
    suspend fun getRecordIdsByType(readDataGroup: ReadDataGroup, types: Set<FHIRRecordType>): Set<Identifier<EncryptedFHIRRRecord>>

    /**
     * Flow counterpart for credentials; getVerifiableCredentials turns the emitted ids into full
     * objects, once the List is made into a Set.
     */
    fun observeVerifiableCredentialIds(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedVerifiableCredential>>>

    /**
     * Takes a bare unreadable record, not the WithProxies form that insertRecords accepts.
     */
    suspend fun storeUnreadableRecord(record: EncryptedUnreadableFHIRRecord)
    /**
     * Input is a Set and output a List, so the result order is set by the implementation, not by
     * the caller.
     */
    suspend fun getVerifiableCredentials(identifiers: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential>
    /**
     * Nullable result: a missing credential, or one the group cannot reach, must be handled by the
     * caller.
     */
    suspend fun getVerifiableCredentialWithProxy(
        readDataGroup: ReadDataGroup,
        verifiableCredentialId: Identifier<EncryptedVerifiableCredential>
    ): EncryptedVerifiableCredentialWithProxy?

    fun observeDataProxiesBetween(
        readDataGroup: ReadDataGroup,
        providerId: Identifier<DataProvider>,
        fetchedAfter: Date,
        fetchedBefore: Date
    ): Flow<List<DataProxyForFHIRRecord>>
    /**
     * Emits a single nullable proxy rather than a List, so collectors see null whenever there is
     * nothing for that record.
     */
    fun observeDataProxiesForRecord(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): Flow<DataProxyForFHIRRecord?>

    /**
     * Batch form of observeDataProxiesForRecord: a Set of record ids in, one List of proxies per
     * emission out.
     */
    fun observeRecordProxies(
        readDataGroup: ReadDataGroup,
        recordIds: Set<Identifier<EncryptedFHIRRRecord>>
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Record types arrive as an Array here, while getRecordIdsByType takes a Set.
     */
    fun observeDataProxiesByTypes(
        readDataGroup: ReadDataGroup,
        recordTypes: Array<FHIRRecordType>
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Takes the same provider, user, type and date inputs as computeDataForInsert, plus an existing record
     * id.
     */
    suspend fun resourceNeedsInsertion(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>?,
        resourceWithDigest: ResourceWithDataAndDigest,
        sourceProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        recordType: FHIRRecordType,
        fetchedTime: Date
    ): Boolean

    /**
     * Takes the group's identifier instead of the group object, and matches against raw resource
     * id strings from the provider rather than record identifiers.
     */
    fun observeDataProxiesForProvider(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        resourceIdsFromProvider: List<String>,
    ): Flow<List<DataProxyForFHIRRecord>>

    // ReadDataGroup save and update
    suspend fun updateReadDataGroupAndProxies(
        readDataGroup: ReadDataGroup,
        groupUpdate: KeysetHandle,
        proxiesUpdate: KeysetHandle
    )

    /**
     * Replaces only the group key. The dek and duk values are set through updateReadDataGroupAndProxies.
     */
    suspend fun updateReadDataGroupProxies(
        readDataGroup: ReadDataGroup,
        pubKeyset: KeysetHandle
    )

    /**
     * Takes the same inputs as computeDataForInsert, plus the reason the resource is unreadable. The
     * result's type is the element type of insertRecords's unreadableRecords list.
     */
    suspend fun computeDataForUnreadableInsert(
        group: WriteDataGroup,
        digest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        fetchedTime: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        allowUnreadable: Boolean,
        skipInsertionCheck: Boolean,
    ): EncryptedUnreadableFHIRRecordWithProxies

    /**
     * The result's type is the element type of insertRecords's records list. Saving and
     * writing are separate steps, so results can be collected first and written as a batch.
     */
    suspend fun computeDataForInsert(
        writeDataGroup: WriteDataGroup,
        resourceWithDataAndDigest: ResourceWithDataAndDigest,
        dataProviderId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        replaceExisting: Boolean,
        forceInsert: Boolean
    ): EncryptedFHIRRecordWithProxies

    /**
     * There is no recordType or isEnteredInError here. The result matches the element type of
     * insertVerifiableCredentials's credentials list.
     */
    suspend fun computeDataForVCInsert(
        writeDataGroup: WriteDataGroup,
        vcData: VCDataWithDigest,
        dataProviderId: Identifier<DataProvider>?,
        userId: Identifier<User>,
        date: Date,
        forceInsert: Boolean
    ): EncryptedVerifiableCredentialWithProxies

    /**
     * Accepts a bare IBaseResource rather than a digest wrapper and returns a record identifier;
     * DataGroupWriter.writeResource has the same shape, with isContained in place of
     * replaceExisting.
     */
    suspend fun convertResource(
        group: WriteDataGroup,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource,
        recordType: FHIRRecordType,
        replaceExisting: Boolean
    ): Identifier<EncryptedFHIRRRecord>

    /**
     * Paired with getHashedCodes, which reads back the stored EncryptedFHIRRecordHashedCode list
     * for the same record identifier.
     */
    suspend fun insertHashedCodes(
        identifier: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource
    )

    /**
     * Resolves a reference found inside one record to another record's identifier; the result is
     * nullable, so callers must handle references that lead nowhere.
     */
    suspend fun getReferencedRecordId(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        recordType: FHIRRecordType,
    ): Identifier<EncryptedFHIRRRecord>?

    /**
     * Computes, validates and stores one record with its proxies in a single step. The callback
     * receives the new record's identifier.
     */
    suspend fun insertResource(
        group: WriteDataGroup,
        digest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        type: FHIRRecordType,
        date: Date,
        allowUnreadableResources: Boolean,
        skipInsertionCheck: Boolean,
        insertProxyFunction: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ): Identifier<EncryptedFHIRRRecord>

    /**
     * Batch step for credentials: the list holds computeDataForVCInsert results, and the
     * argument-less suspend callback is run by the implementation.
     */
    suspend fun insertVerifiableCredentials(
        dataGroup: WriteDataGroup,
        verifiableCredentials: List<EncryptedVerifiableCredentialWithProxies>,
        insertVerifiableCredentialsOp: suspend () -> Unit,
        state: ReadDataGroupState,
    )

    /**
     * Batch step for records: readable and unreadable results travel as separate lists, along with
     * a callback and the state from getReadDataGroupState.
     */
    suspend fun insertRecords(
        writeDataGroup: WriteDataGroup,
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        onSave: suspend () -> Unit,
        preparedState: ReadDataGroupState,
    )    // DataSyncEvents

    /**
     * Both suspend and Flow-returning, so the call needs a coroutine and the events still arrive
     * only as the Flow is collected.
     */
    suspend fun getDataSyncEvents(readDataGroupId: Identifier<ReadDataGroup>): Flow<List<DataSyncEvent>>

    /**
     * Narrows proxies for one group, given by id, to a single sync event.
     */
    fun observeDataProxiesBySyncEvent(
        readDataGroupId: Identifier<ReadDataGroup>,
        dataSyncEventIdentifier: DataSyncEventIdentifier
    ): Flow<List<DataProxyForFHIRRecord>>

    // WriteDataGroups
    suspend fun createWriteDataGroup(
        name: String,
        recordTypes: List<FHIRRecordType>?
    ): Identifier<WriteDataGroup>

    /**
     * Nullable; DataGroupWriterFactory.create turns a null result here into
     * DataGroupException.NoSuchDataGroup.
     */
    suspend fun readWriteDataGroup(id: Identifier<WriteDataGroup>): WriteDataGroup?
    suspend fun createRootReadGroup(pubKeyset: KeysetHandle)
    /**
     * Takes only an identifier, as deleteReadDataGroup does for read groups.
     */
    suspend fun deleteWriteDataGroup(identifier: Identifier<WriteDataGroup>)
    /**
     * Takes no arguments; its result is the type insertRecords and insertVerifiableCredentials
     * take as their state.
     */
    suspend fun getReadDataGroupState(): ReadDataGroupState
    /**
     * Seven of the twelve parameters are nullable filters or limits. Only the two keysets, the
     * user, the state and hasAccessToUnreadableData are required. Unlike createRootReadGroup, this
     * takes a parent keyset as well as the group's own keyset.
     */
    suspend fun createReadDataGroup(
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
    ): Identifier<ReadDataGroup>

    /**
     * Returns a plain List since a given time, not a Flow, so callers must poll again to see later
     * events.
     */
    suspend fun getUpdateEventsSince(timestamp: Date): List<ReadDataGroupUpdateEvent>

    /**
     * Though the parameter is named rootReadGroup, any ReadDataGroup is accepted; the result is
     * null when nothing is returned for the id.
     */
    suspend fun getRecordWithProxy(
        rootReadGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): EncryptedFHIRRecordWithProxy?

    suspend fun readUnreadableRecordWithProxy(
        group: ReadDataGroup,
        id: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecordWithProxy?

    suspend fun getProviderIdForRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>): Identifier<DataProvider>?

    suspend fun deleteRecordsAndProxies(userId: Identifier<User>, providerId: Identifier<DataProvider>)
    /**
     * Keyed by the same user and provider pair as deleteRecordsAndProxies.
     */
    suspend fun pruneOrphanedResources(userId: Identifier<User>, providerId: Identifier<DataProvider>)
    /**
     * A non-null Android Cursor holds resources until it is closed, so whoever receives it should
     * close it.
     */
    suspend fun queryDataGroupCursor(identifier: Identifier<ReadDataGroup>, query: DataQuery): Cursor?
    suspend fun countRecordsSince(ofUser: Identifier<User>, providerIdentifier: Identifier<DataProvider>, since: Date): Int
    /**
     * Returns the record's raw bytes as seen through one read group, or null.
     */
    suspend fun getRecordData(readDataGroup: ReadDataGroup, identifier: Identifier<EncryptedFHIRRRecord>): ByteArray?
    suspend fun getUnreadableRecordById(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord?
    suspend fun readUnreadableRecords(ids: Set<Identifier<EncryptedFHIRRRecord>>): List<EncryptedUnreadableFHIRRecord>
    /**
     * Takes a group identifier, whereas updateReadDataGroupAndProxies needs the full group object.
     */
    suspend fun updateReadDataGroupState(identifier: Identifier<ReadDataGroup>, state: ReadDataGroup.State)
    /**
     * Returns every hashed code stored for the record by insertHashedCodes, as a List.
     */
    suspend fun getHashedCodes(recordId: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode>
    /**
     * Unlike updateReadDataGroupState, this takes no group id.
     */
    suspend fun deleteRootReadGroup()
}
