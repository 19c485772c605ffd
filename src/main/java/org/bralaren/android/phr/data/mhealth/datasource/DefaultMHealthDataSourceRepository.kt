/*
 * Serves reads of a user's mHealth data by combining the encrypted mHealth record store with
 * provider-specific shims. Record lookups and browsing pass straight through to the record DAO.
 * Patient details and single data points are decrypted with the user's read data group key, then
 * converted by the mapper that the shim supplies for the record's provider. The per-user decrypters
 * are created on demand and kept in an LRU cache keyed by the user identifier's string form. One
 * mutex guards both creating decrypters and clearing the cache.
 */
package org.bralaren.android.phr.data.mhealth.datasource

import com.google.crypto.tink.Aead
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeysetHandle
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.LRUCache
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapper
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimFactory

class DefaultMHealthDataSourceRepository(
    private val shimFactory: MHealthShimFactory,
    private val dataGroupManager: DataGroupManager,
    private val encryptedMHealthRecordDao: EncryptedMHealthRecordDao,
    private val dataProxyForMHealthRecordDao: DataProxyForMHealthRecordDao,
) : MHealthDataSourceRepository {

    /**
     * A user's read data group id with the decrypter of its private keyset.
     */
    private class DataGroupReader(val readDataGroupId: Identifier<ReadDataGroup>, val hybridDecrypt: HybridDecrypt)

    private val readerCache = LRUCache<DataGroupReader>(4)
    /**
     * This mutex is not reentrant, so code already holding it must not call getDataGroupReader, or
     * it will suspend forever.
     */
    private val mutex = Mutex()

    private suspend fun getDataGroupReader(
        userIdentifier: Identifier<User>
    ): DataGroupReader {
        // Lookup and creation run under the same lock, so two concurrent callers for one user
        // cannot each create and cache a reader. The cost is that callers for other users wait
        // while a reader is being created.
        mutex.withLock {
            return getCachedReader(userIdentifier)
                ?: DataGroupReader(
                    dataGroupManager.getReadDataGroupIdentifier(userIdentifier),
                    dataGroupManager.getReadDataGroupPrivateKeysetHandle(userIdentifier).getPrimitive(HybridDecrypt::class.java)
                ).also {
                    cacheReader(userIdentifier, it)
                }
        }
    }

    private fun getCachedReader(userIdentifier: Identifier<User>): DataGroupReader? {
        return readerCache.get(userIdentifier.toString())
    }
    private fun cacheReader(userIdentifier: Identifier<User>, dataGroupReader: DataGroupReader) {
        readerCache.put(userIdentifier.toString(), dataGroupReader)
    }

    /**
     * Clearing under the lock means a reader being created at the same moment is either cached
     * before the clear or created after it.
     */
    override suspend fun flushCache() {
        mutex.withLock {
            readerCache.clear()
        }
    }

    /**
     * The record's key is unwrapped with the group key (the record and group ids are the context
     * info), and the key decrypts the provider's original data, with the record digest as
     * associated data. Null when the user's read group holds no proxy for the record.
     */
    private suspend fun DataGroupReader.fetchResource(
        record: EncryptedMHealthRecord,
        mapper: MHealthResourceMapper
    ): BaseMHealthIndividualResource? {
        val proxy = dataProxyForMHealthRecordDao.getProxies(readDataGroupId)
            .firstOrNull { it.recordIdentifier == record.identifier } ?: return null
        val dek = hybridDecrypt.decrypt(proxy.encryptedDEK, DataProxyForMHealthRecord.encrypt(record.identifier, readDataGroupId))
        val aead = CryptoHelpers.readCleartextKeysetHandle(dek).getPrimitive(Aead::class.java)
        val json = aead.decrypt(record.encryptedOriginalData, record.digest).toString(Charsets.UTF_8)
        return mapper.parseResource(json, record.mHealthDataType)
    }

    override suspend fun getRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>) =
        encryptedMHealthRecordDao.observeRecordById(recordIdentifier).first()

    @Throws(MHealthShimError.UnsupportedResourceType::class)
    override suspend fun getPatientResource(
        userIdentifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>
    ) : PatientResourceValues? {
        // The reader is obtained before the record check, so it is created and cached even when
        // the result is null.
        val dataGroupReader = getDataGroupReader(userIdentifier)
        // first() takes the current emission of the observing query, which is null when the user
        // has no patient-details record for this provider.
        val record = encryptedMHealthRecordDao.observeRecords(
            userIdentifier,
            providerIdentifier,
            MHealthDataType.PATIENT_DETAILS,
        ).first() ?: return null
        val (provider, shim) = shimFactory.shimForProviderId(providerIdentifier)
        val mapper = shim.mapperFor(provider)
        // A record whose resource cannot be fetched with this mapper yields null, not an error.
        val resource = dataGroupReader.fetchResource(record, mapper)
            ?: return null
        return mapper.toPatientResourceValues(resource)
    }

    override suspend fun getUserRecords(userIdentifier: Identifier<User>) =
        encryptedMHealthRecordDao.observeRecordsByTypes(userIdentifier, MHealthDataType.values().toSet()).first().filterNotNull()

    override suspend fun getOpenMHealthDataPoint(
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): OpenMHealthDataPoint? {
        val reader = getDataGroupReader(userIdentifier)
        // Here the provider is read from the stored record instead of being passed in. A data
        // point therefore uses its own record's provider, type and fetch time.
        val record = encryptedMHealthRecordDao.findRecord(userIdentifier, recordIdentifier) ?: return null
        val (provider, shim) = shimFactory.shimForProviderId(record.providerId)
        val mapper = shim.mapperFor(provider)
        val resource = reader.fetchResource(record, mapper) ?: return null
        // The output gets the caller's user and record identifiers, while the resource itself
        // comes from the reader.
        return mapper.toDataPoint(
            resource,
            record.mHealthDataType,
            userIdentifier,
            recordIdentifier,
            provider,
            record.fetchedTime
        )
    }

    override suspend fun browseRecords(
        userIdentifier: Identifier<User>,
        query: BrowseMHealthDataQuery
    ): List<EncryptedMHealthRecord> {
        val allTypes = MHealthDataType.values().toSet()
        return when (query) {
            is BrowseMHealthDataQuery.Everything ->
                encryptedMHealthRecordDao.observeRecordsByTypes(userIdentifier, allTypes)
            is BrowseMHealthDataQuery.AllOfDataType ->
                encryptedMHealthRecordDao.observeRecordsByTypes(userIdentifier, setOf(query.dataType))
            is BrowseMHealthDataQuery.AllReadDataGroupRecords ->
                encryptedMHealthRecordDao.observeRecordsByReadGroup(userIdentifier, query.readDataGroupIdentifier)
            is BrowseMHealthDataQuery.SpecificDay ->
                encryptedMHealthRecordDao.observeDailySummaries(userIdentifier, query.providerId, allTypes, query.summaryEpochDay)
            is BrowseMHealthDataQuery.SpecificUpdate ->
                encryptedMHealthRecordDao.observeRecordsFetchedAfter(userIdentifier, query.providerId, allTypes, query.date)
        }.first().filterNotNull()
    }

    /** Each record's key, unwrapped with the user's group key, is wrapped again for the group. */
    override suspend fun shareRecords(userIdentifier: Identifier<User>, readDataGroupId: Identifier<ReadDataGroup>, publicKeyset: KeysetHandle, scopes: Set<Scope>) {
        val reader = getDataGroupReader(userIdentifier)
        val encrypt = publicKeyset.getPrimitive(HybridEncrypt::class.java)
        val shared = getUserRecords(userIdentifier).filter { it.mHealthDataType.isAllowedBy(scopes) }.map { it.identifier }.toSet()
        dataProxyForMHealthRecordDao.insertProxies(dataProxyForMHealthRecordDao.getProxies(reader.readDataGroupId).filter { it.recordIdentifier in shared }.map {
            val dek = reader.hybridDecrypt.decrypt(it.encryptedDEK, DataProxyForMHealthRecord.encrypt(it.recordIdentifier, reader.readDataGroupId))
            it.withDataGroupAndKey(readDataGroupId, encrypt.encrypt(dek, DataProxyForMHealthRecord.encrypt(it.recordIdentifier, readDataGroupId)).also { dek.fill(0) })
        })
    }
}
