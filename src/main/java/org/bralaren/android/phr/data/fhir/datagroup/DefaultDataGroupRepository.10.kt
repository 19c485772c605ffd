package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import com.google.crypto.tink.KeysetHandle
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider,
    private val dispatcher: CoroutineDispatcher,
    private val computeDispatcher: CoroutineDispatcher,
) : DataGroupRepository {
    companion object

    override suspend fun convertResource(
        group: WriteDataGroup,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource,
        recordType: FHIRRecordType,
        replaceExisting: Boolean
    ): Identifier<EncryptedFHIRRRecord> {
        // Fails fast when the record is missing. Provider, user and fetched time for the converted
        // resource come from this unreadable record, so they match the original fetch.
        val unreadable = dataSource.getUnreadableRecord(recordIdentifier) ?: throw DataGroupException.NoRecordForIdentifier(recordIdentifier)
        return try {
            // Passed to insertResource as onInsert; it deletes the unreadable record under its
            // original identifier, not under the identifier of the new record.
            val onInsert: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit = {
                dataSource.deleteRecord(recordIdentifier)
            }
            insertResource(
                group = group,
                digest = ResourceWithDataAndDigest.create(resource, fhirContextFactory),
                providerId = unreadable.providerId,
                userId = unreadable.userId,
                fetchedTime = unreadable.fetchedTime,
                onInsert = onInsert,
                recordType = recordType,
                replaceExisting = replaceExisting,
                skipInsertionCheck = false,
            )
        } catch (e: DataGroupException.InsertionNotNeeded) {
            // The converted resource is already stored, so the unreadable record is dropped
            withContext(dispatcher) {
                dataSource.deleteRecord(recordIdentifier)
            }
            // Rethrown after the cleanup so the caller still learns that nothing new was inserted.
            throw e
        }
    }

    override suspend fun getRecordIdentifiers(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        since: Date,
    ): Set<Identifier<EncryptedFHIRRRecord>> {
        return dataSource.getRecordIdsSince(userId = userId, providerId = providerId, since = since)
    }

    override suspend fun computeDataForUnreadableInsert(
        group: WriteDataGroup,
        digest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        fetchedTime: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        allowUnreadable: Boolean,
        skipInsertionCheck: Boolean,
    ): EncryptedUnreadableFHIRRecordWithProxies {
        // These checks run before any lookup in the data source, so a missing root read group or a
        // disallowed record type fails before the duplicate check can report InsertionNotNeeded.
        checkHasRootReadGroup()
        group.ensureRecordTypeAllowed(recordType)

        // With skipInsertionCheck set, the duplicate check is bypassed and the record is always
        // computed, even if an equal resource is already stored.
        if (!skipInsertionCheck && !unreadableResourceNeedsInsertion(
                digest = digest,
                providerId = providerId,
                userId = userId
        )) {
            throw DataGroupException.InsertionNotNeeded()
        }

        // Read groups are resolved from the resource itself and validated before any proxies are
        // computed for them.
        val readGroups = findReadDataGroups(userId, digest.resource)
        validateReadGroups(readGroups)

        return computeEncryptedUnreadableFHIRRecordWithProxies(
            group = group,
            readGroups = readGroups,
            digest = digest,
            providerId = providerId,
            fetchedTime = fetchedTime,
            userId = userId,
            reason = reason,
            allowUnreadable = allowUnreadable,
        )
    }

    override suspend fun getProviderIdForRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>): Identifier<DataProvider> {
        return dataSource.getDataProviderForRecord(recordIdentifier)
    }

    override suspend fun getReferencedRecordId(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        recordType: FHIRRecordType,
    ): Identifier<EncryptedFHIRRRecord>? {
        // Returns null when the base record is missing or the reference has no id part.
        val baseRecord = dataSource.getRecord(recordIdentifier) ?: return null
        val idPart = reference
            .referenceElement.idPart
            ?: return null

        // The referenced record is assumed to share the base record's provider and user; only the
        // resource id comes from the reference.
        return dataSource.createRecordIdentifier(
            providerId = baseRecord.providerId,
            userId = baseRecord.userId,
            resourceId = idPart,
            fhirRecordType = recordType,
        )
    }

    override suspend fun getVerifiableCredentials(identifiers: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential> {
        return dataSource.getVerifiableCredentials(identifiers)
    }

    override fun observeDataProxiesForRecord(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): Flow<DataProxyForFHIRRecord> {
        return dataSource.observeProxies(readDataGroupId = readDataGroup.identifier, recordId = recordId)
    }

    override fun observeDataProxiesForProvider(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        resourceIdsFromProvider: List<String>,
    ): Flow<List<DataProxyForFHIRRecord>> {
        return dataSource.observeProxiesByIds(
            readDataGroupId = readDataGroupId,
            userId = userId,
            providerId = providerId,
            resourceIdsFromProvider = resourceIdsFromProvider,
        )
    }

    /**
     * Calculates a [DataGroupProxyUpdate] of what needs to change when going from [oldGroup]
     * with [oldKeyset] to [newGroup] with [newKeyset].
     *
     * @param oldGroup the read data group with the old proxies
     * @param oldKeyset the old proxy keyset
     * @param newGroup the read data group to update to
     * @param newKeyset the new proxy keyset
     *
     * @return a [DataGroupProxyUpdate] with the changes
     */
    suspend fun calculateReadDataGroupProxyUpdate(
        oldGroup: ReadDataGroup,
        oldKeyset: KeysetHandle,
        newGroup: ReadDataGroup,
        newKeyset: KeysetHandle,
    ) = withContext(computeDispatcher) {
        // The calculation runs on computeDispatcher, not on the data dispatcher used for storage
        // calls.
        calculateReadDataGroupProxyUpdateBlock(
            oldKeyset = oldKeyset,
            oldDataGroup = oldGroup,
            newKeyset = newKeyset,
            newDataGroup = newGroup
        )
    }
}
