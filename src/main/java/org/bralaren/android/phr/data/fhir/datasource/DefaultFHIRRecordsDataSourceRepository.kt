package org.bralaren.android.phr.data.fhir.datasource

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReader
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReaderFactory
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRResourceData
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.util.BoundedCache
import timber.log.Timber

/**
 * FHIR record data source that builds a [DataGroupReader] per user from a
 * [DataGroupReaderFactory] and [DataGroupManager].
 *
 * Readers are cached by [User] identifier and resource data by record
 * identifier, so every call goes through [getDataGroupReader] for the
 * requested user.
 */
class DefaultFHIRRecordsDataSourceRepository(
    private val dataGroupManager: DataGroupManager,
    private val dataGroupReaderFactory: DataGroupReaderFactory,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    @Suppress("UNUSED_PARAMETER") computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : FHIRRecordsDataSourceRepository {

    /**
     * Holds at most 4 readers at once. Reader keys are the string form of the user identifier, so
     * two identifiers with the same toString share a slot.
     */
    private val readerCache = BoundedCache<DataGroupReader>(4)

    /** Cache of resource data keyed by record identifier. */
    private val resourceDataCache = BoundedCache<FHIRResourceData>(4)

    private fun getCachedReader(userId: Identifier<User>) =
        readerCache.get(userId.toString())

    private fun getCachedResourceData(recordId: Identifier<EncryptedFHIRRRecord>) =
        resourceDataCache.get(recordId.toString())

    private fun removeCachedResourceData(recordId: Identifier<EncryptedFHIRRRecord>) {
        resourceDataCache.remove(recordId.toString())
    }

    private fun cacheReader(userId: Identifier<User>, reader: DataGroupReader) {
        readerCache.put(userId.toString(), reader)
    }

    private fun cacheResourceData(data: FHIRResourceData) {
        resourceDataCache.put(data.recordIdentifier.toString(), data)
    }

    companion object {
        private val TAG by lazy { DefaultFHIRRecordsDataSourceRepository::class.java.simpleName }
    }

    /**
     * Every public call goes through here, so a user's reader is created by the factory at most
     * once between evictions or clearCache.
     */
    internal suspend fun getDataGroupReader(userId: Identifier<User>): DataGroupReader {
        // A cached reader is returned as is, without checking it against dataGroupManager.
        getCachedReader(userId)?.let { return it }
        val reader = dataGroupReaderFactory.create(userId, dataGroupManager)
        cacheReader(userId, reader)
        return reader
    }

    /** Proxies of the records belonging to a data sync event. */
    suspend fun getProxiesForDataSyncEventIdentifier(syncEventId: DataSyncEventIdentifier) =
        getDataGroupReader(syncEventId.userId).observeProxiesForSyncEvent(syncEventId)

    internal suspend fun getRecordDigest(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): ByteArray? {
        // The cached digest is compared against the full bytes returned here. A null result counts
        // as "unavailable" and forces a fresh read.
        return getDataGroupReader(userId).getEncryptedRecordBytes(recordId)
    }

    suspend fun getRecordIds(userId: Identifier<User>, types: Set<FHIRRecordType>) =
        getDataGroupReader(userId).getRecordIdentifiersByType(types)

    /** Reads the resource data of a single record. */
    internal suspend fun readResourceData(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ) = getDataGroupReader(userId).getResourceData(recordId)

    override suspend fun getUnreadableRecords(
        userId: Identifier<User>,
        recordIds: Set<Identifier<EncryptedFHIRRRecord>>
    ) = getDataGroupReader(userId).getUnreadableRecords(recordIds)

    override suspend fun getRecordIdentifiers(
        userId: Identifier<User>,
        fromAllDataGroups: Boolean
    ) = getDataGroupReader(userId).getRecordIdentifiers(fromAllDataGroups)

    override suspend fun getResource(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): IBaseResource? {
        return getDataGroupReader(userId).getResource(recordId)
    }

    /** Flow of proxies matching the given types. */
    override suspend fun getRecordsByType(
        userId: Identifier<User>,
        types: Array<FHIRRecordType>
    ) = getDataGroupReader(userId).observeProxiesByType(types)

    /** An unreadable record is read first: getResource refuses a record that has no readable proxy. */
    override suspend fun decryptResource(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): IBaseResource? = getDataGroupReader(userId).let { it.getRawResource(recordId) ?: it.getResource(recordId) }

    /** Observes the sync events of the user. */
    override suspend fun getSyncEvents(userId: Identifier<User>) =
        getDataGroupReader(userId).observeSyncEvents()

    /** Flow of proxies matching the record IDs. */
    override suspend fun getRecords(userId: Identifier<User>, recordIds: Set<Identifier<EncryptedFHIRRRecord>>) =
        getDataGroupReader(userId).observeProxies(recordIds)

    /** Observes the user's credential IDs. */
    override suspend fun getVerifiableCredentialIds(userId: Identifier<User>) =
        getDataGroupReader(userId).observeVerifiableCredentialIdentifiers()

    override suspend fun getResourceData(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ) = getDataGroupReader(userId).getDecryptedResourceData(recordId)

    /** Returns the data provider identifier associated with the record. */
    override suspend fun getDataProviderId(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ) = getDataGroupReader(userId).getDataProviderIdentifier(recordId)

    /** Clears the cached data group readers and resource data. */
    override fun clearCache() {
        // After clearing, the next call for any user builds a new reader through the factory. The
        // next resource read also misses and goes back to the reader.
        readerCache.clear()
        resourceDataCache.clear()
    }

    override suspend fun getAllRecordIdentifiers(userId: Identifier<User>) =
        getDataGroupReader(userId).observeRecordIdentifiers()

    override suspend fun getUnreadableRecord(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ) = getDataGroupReader(userId).getUnreadableRecord(recordId)

    /**
     * Resolves a [reference] made from the given record to the target [IBaseResource].
     */
    override suspend fun resolveReference(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        resourceType: FHIRRecordType,
    ): IBaseResource? {
        return getDataGroupReader(userId).resolveReference(recordId, reference, resourceType)
    }

    /**
     * Retrieves the Patient resource of the given data provider for the user.
     */
    override suspend fun getDataProviderResource(
        userId: Identifier<User>,
        dataProviderId: Identifier<DataProvider>
    ): IBaseResource? {
        // first() takes only the current emission of the flow and does not wait for later updates.
        // If there are several Patient records, the first one from this provider wins.
        val patients = getRecordsByType(userId, arrayOf(FHIRRecordType.Patient)).first()
        val recordId = patients.find { it.providerId == dataProviderId }
            ?.recordIdentifier ?: return null
        return decryptResource(userId, recordId)
    }

    override suspend fun getRecordsInDateRange(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        startDate: Date,
        endDate: Date
    ) = getDataGroupReader(userId).observeProxiesInDateRange(userId, providerId, startDate, endDate)

    /** Returns the JWT for a credential identifier. */
    override suspend fun getVerifiableCredentialJwt(
        userId: Identifier<User>,
        credentialId: Identifier<EncryptedVerifiableCredential>
    ) = getDataGroupReader(userId).getVerifiableCredentialJwt(credentialId)

    override suspend fun getVerifiableCredentialJws(
        userId: Identifier<User>,
        credentialId: Identifier<EncryptedVerifiableCredential>
    ) = getDataGroupReader(userId).getVerifiableCredentialJws(credentialId)

    /** Returns credential entities for the given identifiers. */
    override suspend fun getVerifiableCredentials(
        userId: Identifier<User>,
        credentialIds: Set<Identifier<EncryptedVerifiableCredential>>
    ) = getDataGroupReader(userId).getVerifiableCredentials(credentialIds)


    override suspend fun getEncryptedRecordIds(userId: Identifier<User>): List<Identifier<EncryptedFHIRRRecord>> =
        getDataGroupReader(userId).getAllRecordIdentifiers()

    /**
     * Return record IDs associated with a sync event identifier.
     */
    override suspend fun getRecordIdsForSyncEvent(syncEventId: DataSyncEventIdentifier): Set<Identifier<EncryptedFHIRRRecord>> =
        getDataGroupReader(syncEventId.userId).getRecordIdentifiersUpdatedSince(
            syncEventId.providerId,
            syncEventId.fetchedTime,
        )

    override suspend fun getRecordsForProvider(
        userId: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        providerResourceIds: List<String>
    ): Flow<List<DataProxyForFHIRRecord>> =
        getDataGroupReader(userId).observeProxiesByResourceIds(userId, providerIdentifier, providerResourceIds)

    /** Observes a single record's proxy. */
    override suspend fun getRecordProxy(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): Flow<DataProxyForFHIRRecord?> =
        getDataGroupReader(userId).observeProxy(recordId)

    /**
     * Retrieves the resource data of a single record.
     *
     * A cached entry is reused while its digest matches the record's current
     * digest; otherwise the data is read fresh and cached.
     */
    override suspend fun getDecryptedResourceData(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): FHIRResourceData? {
        return getCacheOrFetchResourceData(userId, recordId)
    }

    /**
     * Fetches resource data with per-entry invalidation against the cache.
     *
     * @param userId The user whose data this record belongs to.
     * @param recordId The record to fetch.
     * @return [FHIRResourceData] on success, null when no resource data could be read.
     */
    internal suspend fun getCacheOrFetchResourceData(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): FHIRResourceData? = withContext(ioDispatcher) {
        // On a cache hit, reuse the entry while its digest matches the stored record
        getCachedResourceData(recordId)?.let { cached ->
            val currentDigest = getRecordDigest(userId, recordId)
            // ByteArray uses identity for ==, so contentEquals is needed to compare digests by
            // value. A null current digest never matches, so the data is read fresh instead of
            // serving the cached copy.
            if (currentDigest != null && cached.digest.contentEquals(currentDigest)) {
                return@withContext cached
            }
            // Digest changed or unavailable: read fresh
        } ?: Timber.d("Cache miss for Resource Data")

        try {
            // Fetch fresh and cache
            val result = readResourceData(userId, recordId)
            if (result == null) {
                // A null read drops any stale entry, so the cache never holds data for a record
                // that can no longer be read.
                removeCachedResourceData(recordId)
                null
            } else {
                // The entry is keyed by the result's own recordIdentifier, not by the recordId
                // argument. Later lookups hit only when the two have the same string form.
                cacheResourceData(result)
                result
            }
        } catch (e: Throwable) {
            // The error is logged and rethrown unchanged. The cache is left as it was, so a stale
            // entry still fails the digest check on the next call.
            Timber.w(e, "an error occurred prefetching resource data")
            throw e
        }
    }

    override suspend fun queryPatients(userId: Identifier<User>): List<IBaseResource> =
        getRecordsByType(userId, arrayOf(FHIRRecordType.Patient)).first().mapNotNull { getResource(userId, it.recordIdentifier) }

    override suspend fun getRecords(
        userId: Identifier<User>,
        fhirRecordType: FHIRRecordType,
        fromIndex: Int,
        toIndex: Int
    ): List<Pair<Identifier<DataProvider>, IBaseResource>> =
        getRecordsByType(userId, arrayOf(fhirRecordType)).first().let { it.subList(minOf(fromIndex, it.size), minOf(toIndex, it.size)) }
            .mapNotNull { proxy -> getResource(userId, proxy.recordIdentifier)?.let { proxy.providerId to it } }
}
