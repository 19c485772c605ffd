package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date

import kotlinx.coroutines.flow.Flow

import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRResourceData
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWT

/**
 * Read access to one data group. DataGroupReaderFactory builds instances already bound to that
 * group and its decryption key, so no method takes a key.
 */
interface DataGroupReader {

    suspend fun getResource(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): IBaseResource?

    suspend fun getResourceData(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): FHIRResourceData?


    suspend fun getRawResource(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): IBaseResource?

    suspend fun getVerifiableCredentialJwt(
        identifier: Identifier<EncryptedVerifiableCredential>
    ): VerifiableCredentialJWT?

    /** The stored credential as its signed compact JWS, or null when none matches. */
    suspend fun getVerifiableCredentialJws(
        identifier: Identifier<EncryptedVerifiableCredential>
    ): String?

    suspend fun getVerifiableCredentials(
        identifiers: Set<Identifier<EncryptedVerifiableCredential>>
    ): List<EncryptedVerifiableCredential>

    /**
     * Limited to one data provider's records, with startDate as the lower time bound.
     */
    suspend fun getRecordIdentifiersUpdatedSince(dataProviderIdentifier: Identifier<DataProvider>, startDate: Date): Set<Identifier<EncryptedFHIRRRecord>>

    suspend fun getDataProviderIdentifier(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): Identifier<DataProvider>?


    suspend fun  getDecryptedResourceData(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): FHIRResourceData?


    suspend fun getEncryptedRecordBytes(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): ByteArray?

    suspend fun getRecordIdentifiers(
        isRoot: Boolean
    ): List<Identifier<EncryptedFHIRRRecord>>

    suspend fun getAllRecordIdentifiers(): List<Identifier<EncryptedFHIRRRecord>>

    /**
     * The observe methods return a Flow that can emit again as data changes. The suspend get
     * methods return a single result.
     */
    fun observeRecordIdentifiers(): Flow<List<Identifier<EncryptedFHIRRRecord>>>

    suspend fun getRecordIdentifiersByType(types: Set<FHIRRecordType>): Set<Identifier<EncryptedFHIRRRecord>>

    fun observeProxiesForSyncEvent(
        syncEventIdentifier: DataSyncEventIdentifier
    ): Flow<List<DataProxyForFHIRRecord>>

    fun observeProxies(
        identifiers: Set<Identifier<EncryptedFHIRRRecord>>
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Can emit null, so collectors must handle a record with no proxy.
     */
    fun observeProxy(
        identifier: Identifier<EncryptedFHIRRRecord>
    ): Flow<DataProxyForFHIRRecord?>

    fun observeProxiesInDateRange(
        userIdentifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        startDate: Date,
        endDate: Date
    ): Flow<List<DataProxyForFHIRRecord>>

    fun observeVerifiableCredentialIdentifiers(): Flow<List<Identifier<EncryptedVerifiableCredential>>>


    /**
     * Takes an Array, unlike getRecordIdentifiersByType, which takes a Set of the same type.
     */
    fun observeProxiesByType(types: Array<FHIRRecordType>): Flow<List<DataProxyForFHIRRecord>>

    fun observeProxiesByResourceIds(
        userIdentifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        resourceIds: List<String>,
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Suspends to set up the Flow. Events arrive only when it is collected.
     */
    suspend fun observeSyncEvents(): Flow<List<DataSyncEvent>>

    /**
     * Nullable, so callers must handle an identifier with no unreadable record.
     */
    suspend fun getUnreadableRecord(identifier: Identifier<EncryptedFHIRRRecord>):
            EncryptedUnreadableFHIRRecord?

    suspend fun getUnreadableRecords(
        identifiers: Set<Identifier<EncryptedFHIRRRecord>>
    ): List<EncryptedUnreadableFHIRRecord>

    /**
     * callerIdentifier is passed next to the reference, so resolution can use the record the
     * reference came from.
     */
    suspend fun resolveReference(
        callerIdentifier: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        referenceType: FHIRRecordType
    ): IBaseResource?
}
