/*
 * Serves reads of a user's mHealth data by combining the data-group store with provider-specific
 * shims. Record lookups and browsing pass straight through to DataGroupRepository. Patient details
 * and single data points are read through a per-user DataGroupReader, then converted by the mapper
 * that the shim supplies for the record's provider. Readers are created on demand and kept in an
 * LRU cache keyed by the user identifier's string form. One mutex guards both creating readers and
 * clearing the cache.
 */
package org.bralaren.android.phr.data.mhealth.datasource

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.common.util.LRUCache
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReader
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReaderFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimFactory

class DefaultMHealthDataSourceRepository(
    private val shimFactory: MHealthShimFactory,
    private val dataGroupManager: DataGroupManager,
    private val dataGroupReaderFactory: DataGroupReaderFactory,
    private val dataGroupRepository: DataGroupRepository
) : MHealthDataSourceRepository {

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
                ?: dataGroupReaderFactory.createReader(userIdentifier, dataGroupManager).also {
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

    override suspend fun getRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>) =
        dataGroupRepository.getRecord(recordIdentifier)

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
        val record = dataGroupRepository.observeRecords(
            userIdentifier,
            providerIdentifier,
            MHealthDataType.PATIENT_DETAILS,
        ).first() ?: return null
        val (provider, shim) = shimFactory.shimForProviderId(providerIdentifier)
        val mapper = shim.mapperFor(provider)
        // A record whose resource cannot be fetched with this mapper yields null, not an error.
        val resource = dataGroupReader.fetchResource(record.identifier, mapper)
            ?: return null
        return mapper.toPatientResourceValues(resource)
    }

    override suspend fun getUserRecords(userIdentifier: Identifier<User>) =
        dataGroupRepository.getUserRecords(userIdentifier)

    override suspend fun getOpenMHealthDataPoint(
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): OpenMHealthDataPoint? {
        val reader = getDataGroupReader(userIdentifier)
        // Here the provider is read from the stored record instead of being passed in. A data
        // point therefore uses its own record's provider, type and fetch time.
        val record = reader.findRecord(recordIdentifier) ?: return null
        val (provider, shim) = shimFactory.shimForProviderId(record.providerId)
        val mapper = shim.mapperFor(provider)
        val resource = reader.fetchResource(recordIdentifier, mapper) ?: return null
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
    ) = dataGroupRepository.browseRecords(userIdentifier, query)
}
