package org.bralaren.android.phr.data.fhir.datagroup

import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.google.crypto.tink.KeysetHandle
import o1.f.a.u
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRResourceSummary
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.util.getSummarySubtitle
import org.bralaren.android.phr.data.fhir.util.getSummaryTitle
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.android.phr.data.user.User
import s1.c
import java.util.Date

internal class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider,
    dispatcher: CoroutineDispatcher,
    private val keyAlias: String
) : DataGroupRepository {

    private val mutex: Mutex = Mutex()

    private val dispatcher: CoroutineDispatcher = dispatcher

    companion object

    override suspend fun getDataSyncEvents(readDataGroupId: Identifier<ReadDataGroup>): Flow<List<DataSyncEvent>> {
        return dataSource.getDataSyncEvents(readDataGroupId)
    }

    override suspend fun getHashedCodes(recordId: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode> {
        return dataSource.getHashedCodes(recordId)
    }

    /**
     * Zero root groups always throws NoRootReadGroup. More than one root is caught only by the
     * assert, which runs only when JVM assertions are enabled.
     */
    @VisibleForTesting
    fun validateReadGroups(readGroups: List<ReadDataGroup>) {
        val rootGroups = readGroups.filter { it.isRoot }
        when (rootGroups.size) {
            0 -> throw DataGroupException.NoRootReadGroup()
            else -> assert(rootGroups.size == 1)
        }
    }

    override fun observeVerifiableCredentialIds(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedVerifiableCredential>>> {
        return dataSource.observeVerifiableCredentialIds(readDataGroup)
    }

    /**
     * Unlike validateReadGroups, this accepts any number of root groups as long as there is at
     * least one.
     */
    @VisibleForTesting
    suspend fun checkHasRootReadGroup() {
        val readGroups = readDataGroups().filter { it.isRoot }
        when (readGroups.size) {
            0 -> throw DataGroupException.NoRootReadGroup()
            else -> return // Valid
        }
    }

    override suspend fun getRecordIdsForGroup(dataGroup: ReadDataGroup): List<Identifier<EncryptedFHIRRRecord>> {
        return dataSource.getRecordIdsForGroup(dataGroup)
    }

    /**
     * Encrypts a FHIR record and creates proxies for all provided read groups.
     * @param readGroups All read groups that should have proxies created (at least one required)
     * @param writeGroup The group that owns the FHIR record's data
     */
    internal suspend fun computeEncryptedFHIRRecordWithProxies(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        writeGroup: WriteDataGroup,
        readGroups: List<ReadDataGroup>,
        resource: ResourceWithDataAndDigest,
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        fhirRecordType: FHIRRecordType,
        fetchedOnDate: Date,
        providerEncounterRef: String,
        isContained: Boolean,
        resourceEpochDay: Long?,
        hashedCodes: List<EncryptedFHIRRecordHashedCode>
    ): EncryptedFHIRRecordWithProxies {
        // With assertions off, an empty list still fails: validateReadGroups finds zero roots and
        // throws NoRootReadGroup.
        assert(readGroups.isNotEmpty())
        validateReadGroups(readGroups)

        val resourceData = resource.resource

        val perRecordKeysetHandle = KeysetHandle.generateNew(o1.c.c.a.d0.c.b_3)

        val summaryTitle = resourceData.getSummaryTitle()
        val summarySubtitle = resourceData.getSummarySubtitle()

        val summary = FHIRResourceSummary(summaryTitle, summarySubtitle)
        val moshi = u.a().d()
        val summaryBuffer = c()
        moshi.c(FHIRResourceSummary::class.java).h(summaryBuffer, summary)

        val summaryData = summaryBuffer.O()


        val aeadPrimitive = perRecordKeysetHandle.k(o1.c.c.a.a::class.java)

        // The summary and the full resource go through the same aeadPrimitive with resource.digest
        // as the second argument, so one per-record handle serves both fields.
        val encryptedResourceSummary = aeadPrimitive.a(summaryData, resource.digest)
        val encryptedResource = aeadPrimitive.a(resource.data, resource.digest)


        val resourceIdPart = resourceData.idElement.idPart
        val versionIdPart = resourceData.idElement.versionIdPart

        // providerEncounterRef is used only to derive the encounter salt. Both the record and
        // every proxy store null as providerEncounterReference.
        val encounterSaltBytes =
            encryptEncounterSalt(resourceData, moshi, providerEncounterRef)

        // When no salt bytes come back, the record and all proxies get a null encounterSaltDigest
        // rather than a hash of empty input.
        val hashedEncounterSalt = if (encounterSaltBytes != null) o1.c.c.a.m0.i.e(encounterSaltBytes) else null

        val missingReferencesDependency = findMissingReferences(resourceData)

        resourceData.structureFhirVersionEnum

        val encryptedFHIRRecord = EncryptedFHIRRRecord(
            identifier = recordIdentifier,
            writeDataGroupIdentifier = writeGroup.identifier,
            fhirResourceId = resourceIdPart,
            fhirVersion = versionIdPart,
            dataProviderId = dataProviderIdentifier,
            userId = userIdentifier,
            fhirReleaseVersion = resourceData.structureFhirVersionEnum,
            fhirResourceType = resourceData.fhirType(),
            fhirRecordType = fhirRecordType,
            fhirResourceLastUpdatedDate = resourceData.meta?.lastUpdated,
            fetchedOnDate = fetchedOnDate,
            resourceEpochDay = resourceEpochDay,
            encryptedRecordSummary = encryptedResourceSummary,
            encryptedResource = encryptedResource,
            resourceDigest = resource.digest,
            encounterSaltDigest = hashedEncounterSalt,
            providerEncounterReference = null,
            missingReferences = missingReferencesDependency,
            isContained = isContained,
            isEnteredInError = resourceData.isEnteredInError
        )

        // serializedKeysetHandle itself is never stored. Only the per-group results computed from
        // it go into the proxies.
        val serializedKeysetHandle =
            CryptoHelpers.serializeCleartextKeysetHandle(perRecordKeysetHandle)

        // There is one proxy per read group, while the record is stored once. Each proxy carries
        // its own encryptedDEK from that group's publicKeyset, plus the same digest and metadata
        // as the record.
        val proxies = readGroups.map { readGroup ->
            val keysetAEADPrimitive = readGroup.publicKeyset.k(o1.c.c.a.j::class.java)
            val encryptedDEK = keysetAEADPrimitive.a(
                serializedKeysetHandle, resource.digest
            )

            DataProxyForFHIRRecord(
                dataGroupIdentifier = readGroup.identifier,
                dataRecordIdentifier = encryptedFHIRRecord.identifier,
                writeDataGroupIdentifier = writeGroup.identifier,
                fhirResourceId = resourceIdPart,
                dataProviderId = dataProviderIdentifier,
                userId = userIdentifier,
                fhirRecordType = fhirRecordType,
                resourceEpochDay = resourceEpochDay,
                fetchedOnDate = fetchedOnDate,
                encryptedDEK = encryptedDEK,
                encryptedDEKDigest = resource.digest,
                encounterSaltDigest = hashedEncounterSalt,
                providerEncounterReference = null,
                missingReferences = missingReferencesDependency
            )
        }

        return EncryptedFHIRRecordWithProxies(
            record = encryptedFHIRRecord,
            proxies = proxies,
            hashedCodes = hashedCodes
        )
    }

    /**
     * Deletions are serialized through the mutex before switching to the dispatcher. In this
     * class, only this method takes the lock.
     */
    override suspend fun deleteReadDataGroup(readDataGroupId: Identifier<ReadDataGroup>) {
        mutex.withLock {
            withContext(dispatcher) {
                dataSource.deleteReadDataGroup(readDataGroupId)
            }
        }
    }

    internal suspend fun computeEncryptedUnreadableFHIRRecordWithProxies(
        writeGroup: WriteDataGroup,
        readGroups: List<ReadDataGroup>,
        resource: ResourceWithDataAndDigest,
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        fetchedOnDate: Date,
        unreadableReason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        isContained: Boolean
    ): EncryptedUnreadableFHIRRecordWithProxies {

        // This is the same per-record scheme as computeEncryptedFHIRRecordWithProxies, but there
        // is no summary, no hashed codes and no read-group validation. An empty readGroups list
        // yields a record with no proxies.
        val resourceFhirVersionEnum = resource.resource.structureFhirVersionEnum

        val perRecordKeysetHandle = KeysetHandle.generateNew(o1.c.c.a.d0.c.b_3)

        val aeadPrimitive = perRecordKeysetHandle.k(o1.c.c.a.a::class.java)
        val encryptedResource = aeadPrimitive.a(resource.data, resource.digest)
        // Resources without an id part skip the lookup below. Every unreadable copy of such a
        // resource therefore gets a fresh identifier instead of replacing an earlier one.
        val resourceIdFromProvider = resource.resource.idElement?.idPart

        // If we have a resourceIdFromProvider, we check if there is an existing unreadable record
        // that matches the DataProvider, User, and resourceIdFromProvider
        val existingUnreadableRecord =
            if (resourceIdFromProvider == null) null
            else dataSource.getUnreadableRecordByResourceId(
                userId = userIdentifier,
                dataProviderId = dataProviderIdentifier,
                resourceIdFromProvider = resourceIdFromProvider
            )

        val existingId = if (existingUnreadableRecord == null) {
            // If we cannot find an existing unreadable record that matches the criteria, this is
            // considered the first time we're seeing this resource ID so we create a new one
            Identifier.create<EncryptedUnreadableFHIRRecord>()
        } else {
            // If a row already exists, we want to reuse the identifier
            existingUnreadableRecord.identifier
        }

        val validationErrors: Set<String>
        val insertionErrors: Set<String>

        // Exactly one of the two error sets is filled and the other is empty. toSet drops repeated
        // messages, so ["a", "a", "b"] is stored as {"a", "b"}.
        when (unreadableReason) {
            is EncryptedUnreadableFHIRRecord.UnreadableReason.ValidationFailed -> {
                validationErrors = unreadableReason.validationErrors.toSet()
                insertionErrors = setOf()
            }

            is EncryptedUnreadableFHIRRecord.UnreadableReason.InsertionFailed -> {
                validationErrors = setOf()
                insertionErrors = unreadableReason.insertionErrors.toSet()
            }
        }

        // Unreadable records always store an empty encounterSalt, and none of the summary,
        // encounter or reference fields of readable records.
        val encryptedFHIRRecord = EncryptedUnreadableFHIRRecord(
            identifier = existingId,
            writeDataGroupIdentifier = writeGroup.identifier,
            fhirResourceIdFromProvider = resourceIdFromProvider,
            dataProviderIdentifier = dataProviderIdentifier,
            userIdentifier = userIdentifier,
            fhirVersion = resourceFhirVersionEnum,
            fhirResourceType = resource.resource.fhirType(),
            fetchedOnDate = fetchedOnDate,
            encryptedResource = encryptedResource,
            encryptedResourceDigest = resource.digest,
            encounterSalt = byteArrayOf(),
            validationErrors = validationErrors,
            insertionErrors = insertionErrors,
            isContained = isContained
        )

        val serializedKeysetHandle =
            CryptoHelpers.serializeCleartextKeysetHandle(perRecordKeysetHandle)

        val proxies = readGroups.map { readGroup ->
            val keysetAEADPrimitive = readGroup.publicKeyset.k(o1.c.c.a.j::class.java)
            val encryptedDEK = keysetAEADPrimitive.a(
                serializedKeysetHandle, resource.digest
            )

            // Proxies for unreadable records hold only the group, the record id and the encrypted
            // key material. They point at existingId, so a reused record id also reuses the same
            // proxy targets.
            DataProxyForUnreadableFHIRRecord(
                dataGroupIdentifier = readGroup.identifier,
                unreadableRecordIdentifier = existingId,
                encryptedDEK = encryptedDEK,
                encryptedDEKDigest = resource.digest
            )
        }

        return EncryptedUnreadableFHIRRecordWithProxies(
            record = encryptedFHIRRecord,
            proxies = proxies
        )
    }
}
