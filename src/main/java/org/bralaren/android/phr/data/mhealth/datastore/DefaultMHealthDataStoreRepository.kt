/*
 * Turns fetched mHealth resources into encrypted records and writes them into the user's data
 * group in two phases. insertResource converts one resource, under its primary
 * data type and any extra types the provider's mapper reports, into Open mHealth JSON. It then
 * asks a data group writer to build encrypted records and wraps each outcome in an InsertionPlan.
 * insertPlans later pulls the records out of those plans and hands them to the same
 * writer in one batch insert with a ReadDataGroupState. Both phases share one lazily created
 * DataGroupWriter.
 */
package org.bralaren.android.phr.data.mhealth.datastore

import com.google.crypto.tink.Aead
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AeadKeyTemplates
import kotlinx.serialization.encodeToString
import kotlinx.serialization.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.util.Date
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao
import org.bralaren.android.phr.data.mhealth.datastore.MHealthDataStoreRepository.InsertionPlan
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapperFactory
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecordWithProxies
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthUIResourceManager
import org.bralaren.android.phr.data.mhealth.omh.toJsonString
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import timber.log.Timber

class DefaultMHealthDataStoreRepository constructor(
    private val dataGroupManager: DataGroupManager,
    private val dataGroupRepository: DataGroupRepository,
    private val encryptedMHealthRecordDao: EncryptedMHealthRecordDao,
    private val mHealthMapperFactory: MHealthResourceMapperFactory,
    private val openMHealthUIResourceManager: OpenMHealthUIResourceManager,
) : MHealthDataStoreRepository {
    /**
     * Writes mHealth records from one write data group: each record's data is sealed with its own
     * key, which every read group of the record's user that allows the record's provider and
     * type gets wrapped with its public keyset (the record and group ids are the context info).
     */
    private inner class DataGroupWriter(private val writeDataGroupId: Identifier<WriteDataGroup>) {

        fun resourceIdentifier(
            resource: BaseMHealthIndividualResource,
            providerId: Identifier<DataProvider>,
            userIdentifier: Identifier<User>,
            mHealthDataType: MHealthDataType,
        ): Identifier<EncryptedFHIRRRecord> =
            EncryptedMHealthRecord.deriveId(userIdentifier, providerId, resource.identifier, mHealthDataType)

        @Throws(DataGroupException.NoRootReadGroup::class)
        suspend fun createEncryptedRecord(
            resource: BaseMHealthIndividualResource,
            omhString: String,
            providerId: Identifier<DataProvider>,
            userIdentifier: Identifier<User>,
            mHealthDataType: MHealthDataType,
            fetchedTime: Date,
        ): EncryptedMHealthRecordWithProxies {
            val identifier = resourceIdentifier(resource, providerId, userIdentifier, mHealthDataType)
            val original = Json.encodeToString(serializer(resource.javaClass), resource).toByteArray()
            val digest = CryptoHelpers.sha256(original)
            val dek = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)
            val aead = dek.getPrimitive(Aead::class.java)
            val record = EncryptedMHealthRecord(
                identifier, writeDataGroupId, resource.identifier, providerId, userIdentifier, mHealthDataType,
                fetchedTime, resource.date?.time, aead.encrypt(original, digest),
                aead.encrypt(omhString.toByteArray(), digest), digest
            )
            val dekBytes = CryptoHelpers.serializeCleartextKeysetHandle(dek)
            val proxies = dataGroupRepository.getAllReadDataGroups()
                .filter { it.userId == userIdentifier && (it.providerIds == null || providerId in it.providerIds) &&
                    mHealthDataType.isAllowedBy(dataGroupRepository.getAllowedScopes(it)) }
                .map { group ->
                    DataProxyForMHealthRecord(
                        group.identifier, identifier, writeDataGroupId,
                        group.publicKeyset.getPrimitive(HybridEncrypt::class.java)
                            .encrypt(dekBytes, DataProxyForMHealthRecord.encrypt(identifier, group.identifier))
                    )
                }
            if (proxies.isEmpty()) throw DataGroupException.NoRootReadGroup()
            return EncryptedMHealthRecordWithProxies(record, proxies)
        }

        /**
         * Fails when a read group changed since readDataGroupState was taken, as its proxies may
         * then be out of date.
         */
        suspend fun insertBatch(
            readable: List<EncryptedMHealthRecordWithProxies>,
            unreadable: List<Any?>,
            readDataGroupState: ReadDataGroupState,
        ) {
            val current = dataGroupRepository.getReadDataGroupState().updatedAtTimestamps
            readable.flatMap { it.proxies }.map { it.dataGroupId }.distinct().forEach {
                if (readDataGroupState.updatedAtTimestamps[it] != current[it]) {
                    throw DataGroupException.DataGroupOutOfDate("Read data group $it changed")
                }
            }
            encryptedMHealthRecordDao.saveRecords(
                readable.map { it.encryptedMHealthRecord },
                readable.flatMap { it.proxies }
            )
        }
    }

    /**
     * Set on the first successful getDataGroupWriter call and never cleared in this class, so
     * later plans and batch inserts reuse the writer built for the identifier looked up at that
     * time.
     */
    private var cachedDataGroupWriter: DataGroupWriter? = null

    /**
     * Returns the cached writer if present; otherwise looks up the data group identifier, creates
     * a writer and caches it. A failure in either step is rethrown with the cache still empty, so
     * the next call tries again.
     */
    private suspend fun getDataGroupWriter(): DataGroupWriter {
        try {
            if (this.cachedDataGroupWriter != null) {
                return this.cachedDataGroupWriter!!
            }
            val dataGroupIdentifier: Identifier<WriteDataGroup> = this.dataGroupManager.getWriteDataGroupIdentifier()
            val dataGroupWriter = DataGroupWriter(dataGroupIdentifier)
            this.cachedDataGroupWriter = dataGroupWriter
            return dataGroupWriter
        } catch (e: Throwable) {
            Timber.e(e, "Exception creating data group writer")
            throw e
        }
    }

    /**
     * Builds the plan for one resource under one data type; the writer first derives the resource
     * identifier, which the mapper then embeds in the OMH data point.
     */
    private suspend fun insertionPlanForIndividualResource(
        mHealthDataType: MHealthDataType,
        dataGroupWriter: DataGroupWriter,
        resource: BaseMHealthIndividualResource,
        userIdentifier: Identifier<User>,
        provider: DataProvider,
        fetchedTime: Date,
    ): InsertionPlan {
        val providerId = provider.identifier
        val resourceIdentifier: Identifier<EncryptedFHIRRRecord> =
            dataGroupWriter.resourceIdentifier(resource, providerId, userIdentifier, mHealthDataType)

        // Convert to Open mHealth format
        val (omhDataPoint, skipEmptyResponseCheck) = try {
            val mapper = this.mHealthMapperFactory.createMapper(provider)
            Pair(
                mapper.toDataPoint(resource, mHealthDataType, userIdentifier, resourceIdentifier, provider, fetchedTime),
                false
            )
        } catch (e: Throwable) {
            // An unsupported resource type still goes on to a record with an empty JSON body,
            // while a response validation failure sets the flag that ends in InsertionNotNeeded;
            // any other error propagates.
            when (e) {
                is MHealthShimError.UnsupportedResourceType -> Pair(null, false)
                is MHealthShimError.ResponseValidationError -> Pair(null, true)
                else -> {
                    Timber.e(e, "Exception converting resource to OMH format")
                    throw e
                }
            }
        }

        // Without a data point an empty JSON object is stored
        val omhString = if (omhDataPoint == null) {
            // Used both when mapping gave no data point and when toJsonString returns null, so the
            // stored body is an empty JSON object in either case.
            Json.encodeToString(JsonObject(mapOf()))
        } else {
            omhDataPoint.toJsonString(openMHealthUIResourceManager, false)
                ?: Json.encodeToString(JsonObject(mapOf()))
        }

        // Checked only after the JSON is built, so a validation failure yields InsertionNotNeeded
        // without creating any record.
        if (skipEmptyResponseCheck) {
            return InsertionPlan.InsertionNotNeeded
        }

        // Create encrypted record
        try {
            val readableRecords = dataGroupWriter.createEncryptedRecord(
                resource,
                omhString,
                provider.identifier,
                userIdentifier,
                mHealthDataType,
                fetchedTime,
            )
            return InsertionPlan.Readable(readableRecords)
        } catch (e: DataGroupException.InsertionNotNeeded) {
            // The writer signals that nothing needs writing for this resource, which becomes a
            // no-op plan rather than an error.
            return InsertionPlan.InsertionNotNeeded
        } catch (e: DataGroupException.NoRootReadGroup) {
            Timber.e(e, "No root read data group found")
            throw e
        } catch (e: Exception) {
            // Any other exception from record creation is logged and propagated.
            Timber.e(e, "Exception creating encrypted record")
            throw e
        }
    }

    /**
     * Asks a fresh mapper for the provider which further data types the same resource should also
     * be stored under.
     */
    private fun mapToDataTypes(
        resource: BaseMHealthIndividualResource,
        dataType: MHealthDataType,
        provider: DataProvider,
    ): Set<MHealthDataType> {
        val mapper = this.mHealthMapperFactory.createMapper(provider)
        return mapper.additionalDataTypes(resource, dataType)
    }

    override suspend fun insertResource(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType,
        fetchedTime: Date,
        provider: DataProvider,
        userIdentifier: Identifier<User>,
    ): List<InsertionPlan> {
        val dataGroupWriter = this.getDataGroupWriter()
        val moreDataTypes = this.mapToDataTypes(resource, mHealthDataType, provider)
        // The set drops duplicates and keeps insertion order: with primary type A and extra types
        // {A, B}, dataTypes is {A, B} and two plans come back, A's first, each computed in turn
        // against the same writer.
        val dataTypes = setOf(mHealthDataType) + moreDataTypes
        return dataTypes.map { dataType ->
            this.insertionPlanForIndividualResource(
                dataType,
                dataGroupWriter,
                resource,
                userIdentifier,
                provider,
                fetchedTime
            )
        }
    }

    /**
     * In this method any exception comes from getDataGroupWriter or insertBatch, neither of which
     * is caught here.
     */
    @Throws(DataGroupException.DataGroupOutOfDate::class, DataGroupException.NoSynchronizedTime::class)
    override suspend fun insertPlans(
        insertionPlans: List<InsertionPlan>,
        readDataGroupState: ReadDataGroupState,
    ): List<EncryptedMHealthRecordWithProxies> {
        // Each Readable plan contributes its encryptedRecords as one entry; all other plans, such
        // as InsertionNotNeeded, are dropped.
        val readableRecords = insertionPlans.mapNotNull {
            when (it) {
                is InsertionPlan.Readable -> it.encryptedMHealthRecordsWithProxies
                else -> null
            }
        }

        // Record lists of Unreadable plans are flattened into one list, so three plans with two
        // records each give six entries.
        val unreadableRecords = insertionPlans.mapNotNull {
            when (it) {
                is InsertionPlan.Unreadable -> it.encryptedUnreadableMHealthRecordsWithProxies
                else -> null
            }
        }.flatten()

        // The cached writer makes the batch go to the same data group the plans were built
        // against; only the readable records are returned, while unreadable ones are written but
        // not returned.
        val writer = this.getDataGroupWriter()
        writer.insertBatch(readableRecords, unreadableRecords, readDataGroupState)
        return readableRecords
    }
}
