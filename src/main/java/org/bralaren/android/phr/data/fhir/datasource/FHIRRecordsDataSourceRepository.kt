package org.bralaren.android.phr.data.fhir.datasource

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
 * Repository that reads [EncryptedFHIRRRecord] and [FHIRResourceData]
 *
 */
interface FHIRRecordsDataSourceRepository {

    /**
     * Gather proxy data for records of particular types
     *
     * @return flow of the matching records
     */
    suspend fun getRecordsByType(
        identifier: Identifier<User>,
        fhirRecordTypes: Array<FHIRRecordType>
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Gather identifiers for encrypted fhir records
     */
    suspend fun getRecordIdentifiers(
        identifier: Identifier<User>,
        ignoreContainedResources: Boolean = false
    ): List<Identifier<EncryptedFHIRRRecord>>

    /**
     * Unlike getRecordIdentifiers, this returns a Flow of identifier lists rather than a single
     * list.
     */
    suspend fun getVerifiableCredentialIds(
        identifier: Identifier<User>
    ): Flow<List<Identifier<EncryptedVerifiableCredential>>>

    /**
     * Returns the JWT for one credential, looked up under the given user.
     */
    suspend fun getVerifiableCredentialJwt(
        identifier: Identifier<User>,
        credentialIdentifier: Identifier<EncryptedVerifiableCredential>
    ): VerifiableCredentialJWT?

    /** The signed compact JWS of one credential of the user, or null when none matches. */
    suspend fun getVerifiableCredentialJws(
        identifier: Identifier<User>,
        credentialIdentifier: Identifier<EncryptedVerifiableCredential>
    ): String?

    /**
     * Identifiers come as a Set, so the same credential cannot be requested twice in one call.
     */
    suspend fun getVerifiableCredentials(
        identifier: Identifier<User>,
        credentialIdentifiers: Set<Identifier<EncryptedVerifiableCredential>>
    ): List<EncryptedVerifiableCredential>

    /**
     * READ all the things
     */

    /**
     * [recordIdentifiers] - IDs of the encrypted records to read
     */
    suspend fun getUnreadableRecords(
        identifier: Identifier<User>,
        recordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>
    ): List<EncryptedUnreadableFHIRRecord>

    /**
     * Returns the proxy for a single record as a Flow rather than a direct value.
     */
    suspend fun getRecordProxy(identifier: Identifier<User>, recordIdentifier: Identifier<EncryptedFHIRRRecord>): Flow<DataProxyForFHIRRecord?>

    /**
     * [recordIdentifier] - ID of the encrypted record to read
     */
    suspend fun getUnreadableRecord(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecord?

    /**
     * [recordIdentifier] - ID of the encrypted record to read
     */
    suspend fun getResourceData(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): FHIRResourceData?

    /**
     * [recordIdentifier] - ID of the [EncryptedFHIRRRecord] to read
     * @return identifier of the [DataProvider] of the record
     */
    suspend fun getDataProviderId(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): Identifier<DataProvider>?

    /**
     * [recordIdentifier] - ID of the [EncryptedFHIRRRecord] to read
     * @return the record's contents as [IBaseResource]
     */
    suspend fun decryptResource(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): IBaseResource?

    /**
     * [recordIdentifier] - ID of the [EncryptedFHIRRRecord] to read
     */
    suspend fun getResource(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): IBaseResource?

    /**
     * [recordIdentifier] - ID of the encrypted record to read
     */
    suspend fun getDecryptedResourceData(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): FHIRResourceData?

    /**
     * Looks up a resource by data provider identifier rather than by record identifier.
     */
    suspend fun getDataProviderResource(
        identifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>
    ): IBaseResource?

    /**
     * Returns a plain list, while getAllRecordIdentifiers exposes the identifiers as a Flow.
     */
    suspend fun getEncryptedRecordIds(identifier: Identifier<User>): List<Identifier<EncryptedFHIRRRecord>>

    /**
     * Resolves a reference found in the record named by recordIdentifier. resourceType gives the
     * expected type of the referenced resource.
     */
    suspend fun resolveReference(
        identifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        resourceType: FHIRRecordType
    ): IBaseResource?

    /**
     * Record identifiers come as a Set, so each record is requested at most once.
     */
    suspend fun getRecords(
        identifier: Identifier<User>,
        recordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Flow of all the encrypted FHIR resource identifiers for the user.
     */
    suspend fun getAllRecordIdentifiers(identifier: Identifier<User>): Flow<List<Identifier<EncryptedFHIRRRecord>>>

    /**
     * Flow of sync events for the user.
     */
    suspend fun getSyncEvents(identifier: Identifier<User>): Flow<List<DataSyncEvent>>

    /**
     * [syncEventIdentifier] - Identifier of sync event
     * @return identifiers of records associated with given sync event.
     */
    suspend fun getRecordIdsForSyncEvent(syncEventIdentifier: DataSyncEventIdentifier): Set<Identifier<EncryptedFHIRRRecord>>

    /**
     * Not a suspend function, so it can be called outside a coroutine.
     */
    fun clearCache()

    /**
     * Limits results to one provider and the span from startDate to endDate.
     */
    suspend fun getRecordsInDateRange(
        identifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        startDate: Date,
        endDate: Date
    ): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Limits results to one provider, and to the records whose provider resource ids are listed.
     */
    suspend fun getRecordsForProvider(
        userId: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        providerResourceIds: List<String>
    ): Flow<List<DataProxyForFHIRRecord>>

    /** The user's readable Patient resources (IPS generation, DaoRegistry). */
    suspend fun queryPatients(identifier: Identifier<User>): List<IBaseResource>

    /**
     * The readable resources of one record type, from index [fromIndex] up to [toIndex] (exclusive)
     * of the user's records of that type, each with the provider it came from.
     */
    suspend fun getRecords(
        identifier: Identifier<User>,
        fhirRecordType: FHIRRecordType,
        fromIndex: Int,
        toIndex: Int
    ): List<Pair<Identifier<DataProvider>, IBaseResource>>
}
