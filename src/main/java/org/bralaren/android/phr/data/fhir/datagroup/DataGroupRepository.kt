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
 * Storage for read and write data groups, the encrypted records and credentials they hold, and the
 * proxies linking records to groups. DataGroupWriterFactory passes this same instance to every
 * writer it builds.
 */
interface DataGroupRepository {
    /**
     * This is not a suspend function, so it can be called outside a coroutine. The result depends
     * on both the group id and the scopes.
     */
    fun getDataGroupKey(readDataGroupId: Identifier<ReadDataGroup>, scopes: Set<Scope>): String

    suspend fun getAllDataGroups(): List<ReadDataGroup>
    /**
     * Null means no read group exists for this id.
     */
    suspend fun getDataGroup(readDataGroupId: Identifier<ReadDataGroup>): ReadDataGroup?
    suspend fun deleteDataGroup(readDataGroupId: Identifier<ReadDataGroup>)

    fun getRecordIdsFlow(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedFHIRRRecord>>>
    /**
     * The result is a Set, so an id reached more than once appears once.
     */
    suspend fun getAllRecordIds(): Set<Identifier<EncryptedFHIRRRecord>>
    /**
     * User, provider and date together narrow the lookup. getRecordCount takes the same three
     * keys.
     */
    suspend fun getRecordIdsForProvider(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        date: Date
    ): Set<Identifier<EncryptedFHIRRRecord>>

    suspend fun getRecordIdsWithAccess(readDataGroup: ReadDataGroup, hasAccess: Boolean): List<Identifier<EncryptedFHIRRRecord>>
    suspend fun getRecordIdsForGroup(readDataGroup: ReadDataGroup): List<Identifier<EncryptedFHIRRRecord>>
    /**
     * The result is a Set, so a record matching several of the requested types is listed once.
     */
    suspend fun getRecordIdsForTypes(readDataGroup: ReadDataGroup, recordTypes: Set<FHIRRecordType>): Set<Identifier<EncryptedFHIRRRecord>>

    fun getCredentialIds(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedVerifiableCredential>>>

    suspend fun deleteUnreadableRecord(record: EncryptedUnreadableFHIRRecord)
    suspend fun getCredentialsByIds(credentialIds: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential>
    /**
     * Null means no credential with a proxy was found for this group and id.
     */
    suspend fun getCredentialWithProxy(
        readDataGroup: ReadDataGroup,
        credentialId: Identifier<EncryptedVerifiableCredential>
    ): EncryptedVerifiableCredentialWithProxy?

    fun getProxiesByDates(
        readDataGroup: ReadDataGroup,
        providerId: Identifier<DataProvider>,
        from: Date,
        to: Date,
    ): Flow<List<DataProxyForFHIRRecord>>
    /**
     * The wrapped value is nullable. Null means this record has no proxy in the group.
     */
    fun getProxyForRecord(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): Flow<DataProxyForFHIRRecord?>

    fun getProxiesByIds(
        readDataGroup: ReadDataGroup,
        recordIds: Set<Identifier<EncryptedFHIRRRecord>>
    ): Flow<List<DataProxyForFHIRRecord>>

    fun getProxiesByTypes(
        readDataGroup: ReadDataGroup,
        recordTypes: Array<FHIRRecordType>
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Takes the same provider, user, type and date inputs as saveRecord, plus an existing record
     * id.
     */
    suspend fun isRecordUpToDate(
        recordId: Identifier<EncryptedFHIRRRecord>,
        resource: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date
    ): Boolean

    /**
     * Codes are passed already hashed, as strings.
     */
    fun getProxiesForDataGroup(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        hashedCodes: List<String>
    ): Flow<List<DataProxyForFHIRRecord>>

    // ReadDataGroup save and update
    suspend fun updateDataGroup(
        readDataGroup: ReadDataGroup,
        encryptedDataGroupDek: KeysetHandle,
        encryptedDataGroupDuk: KeysetHandle)

    /**
     * Replaces only the group key. The dek and duk values are set through updateDataGroup.
     */
    suspend fun updateDataGroupKey(
        readDataGroup: ReadDataGroup,
        encryptedDataGroupKey: KeysetHandle
    )

    /**
     * Takes the same inputs as saveRecord, plus the reason the resource is unreadable. The
     * result's type is the element type of writeRecordsInGroup's unreadableRecords list.
     */
    suspend fun saveUnreadableRecord(
        group: WriteDataGroup,
        resource: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        isContained: Boolean,
        isEnteredInError: Boolean
    ): EncryptedUnreadableFHIRRecordWithProxies

    /**
     * The result's type is the element type of writeRecordsInGroup's records list. Saving and
     * writing are separate steps, so results can be collected first and written as a batch.
     */
    suspend fun saveRecord(
        group: WriteDataGroup,
        resource: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        isContained: Boolean,
        isEnteredInError: Boolean
    ): EncryptedFHIRRecordWithProxies

    /**
     * There is no recordType or isEnteredInError here. The result matches the element type of
     * writeCredentialsInGroup's credentials list.
     */
    suspend fun saveCredential(
        group: WriteDataGroup,
        credential: VCDataWithDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        date: Date,
        isContained: Boolean
    ): EncryptedVerifiableCredentialWithProxies

    /**
     * isContained marks a resource that sits inside another FHIR resource rather than standing
     * alone.
     */
    suspend fun saveResource(
        group: WriteDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource,
        recordType: FHIRRecordType,
        isContained: Boolean
    ): Identifier<EncryptedFHIRRRecord>

    suspend fun updateResource(
        recordId: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource
    )

    /**
     * The result is nullable, so callers must handle a reference that yields no record id.
     */
    suspend fun saveReference(
        recordId: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        recordType: FHIRRecordType
    ): Identifier<EncryptedFHIRRRecord>?

    suspend fun writeCredentialsInGroup(
        group: WriteDataGroup,
        credentials: List<EncryptedVerifiableCredentialWithProxies>,
        callback: suspend () -> Unit,
        state: ReadDataGroupState
    )

    /**
     * Readable and unreadable records go in the same call. callback is itself a suspend function,
     * so it may do further suspending work.
     */
    suspend fun writeRecordsInGroup(
        group: WriteDataGroup,
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        callback: suspend () -> Unit,
        state: ReadDataGroupState
    )    // DataSyncEvents

    suspend fun getDataSyncEvents(readDataGroupId: Identifier<ReadDataGroup>): Flow<List<DataSyncEvent>>

    fun getProxiesForSyncEvent(
        readDataGroupId: Identifier<ReadDataGroup>,
        syncEventId: DataSyncEventIdentifier
    ): Flow<List<DataProxyForFHIRRecord>>

    // WriteDataGroups
    suspend fun createWriteDataGroup(
        name: String,
        recordTypes: List<FHIRRecordType>
    ): Identifier<WriteDataGroup>

    /**
     * Null means no write group has this id. DataGroupWriterFactory turns that null into
     * NoSuchDataGroup.
     */
    suspend fun getWriteDataGroup(writeDataGroupId: Identifier<WriteDataGroup>): WriteDataGroup?
    suspend fun removeWriteDataGroup(dataGroupId: KeysetHandle)
    suspend fun deleteWriteDataGroup(writeDataGroupId: Identifier<WriteDataGroup>)
    suspend fun getReadDataGroupState(): ReadDataGroupState
    /**
     * The two Date bounds share a type, as do the two Long? bounds and dataDek/dataDuk, so
     * swapping either pair at a call site still compiles. The fetched bounds are nullable and can
     * be left out.
     */
    suspend fun createReadDataGroup(
        dataDek: KeysetHandle,
        dataDuk: KeysetHandle,
        userId: Identifier<User>,
        scopes: Set<Scope>,
        recordDateBefore: Date,
        recordDateAfter: Date,
        fetchedBefore: Long?,
        fetchedAfter: Long?,
        providerIds: List<Identifier<DataProvider>>,
        recordIds: List<Identifier<EncryptedFHIRRRecord>>,
        state: ReadDataGroup.State,
        hasAccessToUnreadableData: Boolean
    ): Identifier<ReadDataGroup>

    suspend fun getUpdateEvents(since: Date): List<ReadDataGroupUpdateEvent>

    suspend fun getRecordWithProxy(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): EncryptedFHIRRecordWithProxy?

    suspend fun getUnreadableRecordWithProxy(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecordWithProxy

    suspend fun getRecordProviderId(recordId: Identifier<EncryptedFHIRRRecord>): Identifier<DataProvider>

    suspend fun deleteProviderData(userId: Identifier<User>, providerId: Identifier<DataProvider>)
    suspend fun removeProviderRecords(userId: Identifier<User>, providerId: Identifier<DataProvider>)
    /**
     * The caller owns the returned Cursor and must close it.
     */
    suspend fun queryRecords(readDataGroupId: Identifier<ReadDataGroup>, query: DataQuery): Cursor
    suspend fun getRecordCount(userId: Identifier<User>, providerId: Identifier<DataProvider>, date: Date): Int
    /**
     * Null means no encrypted key is stored for this record in the group.
     */
    suspend fun getEncryptedDek(readDataGroup: ReadDataGroup, recordId: Identifier<EncryptedFHIRRRecord>): ByteArray?
    suspend fun getUnreadableRecord(recordId: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord?
    suspend fun getUnreadableRecords(recordIds: Set<Identifier<EncryptedFHIRRRecord>>): List<EncryptedUnreadableFHIRRecord>
    suspend fun updateState(readDataGroupId: Identifier<ReadDataGroup>, state: ReadDataGroup.State)
    /**
     * One record can carry several hashed codes, hence the list.
     */
    suspend fun getHashedCodes(recordId: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode>
    /**
     * Unlike updateState, this takes no group id.
     */
    suspend fun resetState()
}
