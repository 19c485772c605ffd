package org.bralaren.android.phr.data.fhir.datagroup

import androidx.annotation.VisibleForTesting
import com.google.crypto.tink.subtle.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Locale
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.instance.model.api.IIdType
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.android.phr.data.user.User

class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val keyValueStore: KeyValueStore,
    private val cryptoProvider: CryptoProvider,
    private val dispatcher: CoroutineDispatcher,
) : DataGroupRepository {

    companion object {

        fun computeUpdateEvents(
            previousRecordsWithReadGroups: Set<RecordIdWithReadDataGroupId>,
            newRecordsWithReadGroups: Set<RecordIdWithReadDataGroupId>,
            now: Date,
        ): List<ReadDataGroupUpdateEvent> {
            // Maps each record id to the set of read group ids it belongs to
            val idTransformer = { recordsWithReadGroups: Set<RecordIdWithReadDataGroupId> ->
                recordsWithReadGroups
                    .groupBy({ it.recordId }, { it.readDataGroupId })
                    .mapValues { it.value.toSet() }
            }
            // Duplicate pairs collapse because each record's group ids are turned into a set.
            val previousRecordsWithReadGroupsMap = idTransformer(previousRecordsWithReadGroups)
            val newRecordsWithReadGroupsMap = idTransformer(newRecordsWithReadGroups)
            // Only records in the new set produce events, so a record missing from the new set
            // gets no DELETE events at all.
            return newRecordsWithReadGroupsMap.flatMap { (recordId, newReadGroupIds) ->
                val previousReadGroupIds = previousRecordsWithReadGroupsMap[recordId]
                // A record seen for the first time gets one UPSERT per read group it now belongs
                // to.
                if (previousReadGroupIds == null) {
                    newReadGroupIds.map { readGroupId ->
                        ReadDataGroupUpdateEvent(
                            id = Identifier.create(),
                            recordId = recordId,
                            readGroupId = readGroupId,
                            timestamp = now,
                            type = ReadDataGroupUpdateEvent.UpdateType.UPSERT,
                        )
                    }
                } else {
                    (previousReadGroupIds union newReadGroupIds).map { readGroupId ->
                        val type = when {
                            // Every id here comes from the union of both sets, so at least one of
                            // the two contains checks holds.
                            !previousReadGroupIds.contains(readGroupId) || !newReadGroupIds.contains(readGroupId) -> {
                                when {
                                    // The record has left this group since the previous batch.
                                    previousReadGroupIds.contains(readGroupId) -> ReadDataGroupUpdateEvent.UpdateType.DELETE
                                    newReadGroupIds.contains(readGroupId) -> ReadDataGroupUpdateEvent.UpdateType.UPSERT
                                    else -> {
                                        throw Exception("ReadGroupId must be associated with record in new batch or previously")
                                    }
                                }

                            }
                            else -> {
                                // The record stays in this group, and its membership is still
                                // emitted as an UPSERT so the current state is restated.
                                ReadDataGroupUpdateEvent.UpdateType.UPSERT
                            }
                        }
                        ReadDataGroupUpdateEvent(
                            id = Identifier.create(),
                            recordId = recordId,
                            readGroupId = readGroupId,
                            timestamp = now,
                            type = type,
                        )
                    }
                }
            }
        }

        /**
         * System and code are lowercased with Locale.US and trimmed, so " LOINC" and "loinc" give
         * the same key. They are joined as "system.code.salt", for example "loinc.1234-5.s", then
         * hashed with SHA-256 and Base64-encoded, giving 32 bytes as 44 characters.
         */
        fun computeSaltedCodeKey(code: Code, salt: String): String {
            return "${code.system.lowercase(Locale.US).trim()}.${code.code.lowercase(Locale.US).trim()}.${salt}"
                .encodeToByteArray()
                .let(CryptoHelpers::sha256)
                .let(Base64::encode)
        }

        @VisibleForTesting
        fun collectReferenceIds(
            parentResourceId: IIdType,
            references: List<IBaseReference>,
            containedResourceIds: List<IIdType>,
        ): List<String> {
            // Ids of contained resources, kept in a set for lookup by id part.
            val containedResourceIdStringSet = containedResourceIds.map { it.idPart }.toSet()
            // A reference whose id part is null is dropped by mapNotNull.
            return references.mapNotNull {  reference ->
                // Other resource references are in the format $resource_type$/$resource_id
                val referenceId = reference.referenceElement.idPart
                // Contained resources are in the format #$resource_id
                if (referenceId != null && containedResourceIdStringSet.contains(referenceId)) {
                    "${parentResourceId.idPart}#${referenceId}"
                } else {
                    // A reference to a contained resource becomes "parentId#refId" so it is unique
                    // across resources. Any other reference keeps its bare id part.
                    referenceId
                }
            }
        }
    }

    internal suspend fun getReadDataGroupsForUnreadableResources(
        userId: Identifier<User>,
        iBaseResource: IBaseResource,
    ): List<ReadDataGroup> {
        val readChildGroups = readDataGroups()

        // A group is kept only when its permission checker accepts the resource's entered-in-error
        // state for this user.
        return readChildGroups.filter { readDataGroup ->
            val properties = ReadDataGroupPermissionChecker.UnreadableRecordProperties(
                userId,
                iBaseResource.isEnteredInError()
            )
            val checker = createPermissionChecker(readDataGroup)
            checker.checkUnreadableRecord(properties).isSuccess()
        }
    }

    /**
     * Fetch every stored [ReadDataGroup] without applying any permission filter.
     */
    override suspend fun getAllReadDataGroups(): List<ReadDataGroup> =
        dataSource.getAllReadDataGroups()

    internal suspend fun getReadDataGroupsForVCs(
        userId: Identifier<User>,
    ): List<ReadDataGroup> {
        val readChildGroups = readDataGroups()
        // A group is kept only when its permission checker accepts verifiable credentials for this
        // user.
        return readChildGroups.filter { readDataGroup ->
            val properties = ReadDataGroupPermissionChecker.VerifiableCredentialProperties(
                userId
            )
            val checker = createPermissionChecker(readDataGroup)
            checker.checkVerifiableCredential(properties).isSuccess()
        }
    }

    override suspend fun getRecordWithProxy(
        rootReadGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): EncryptedFHIRRecordWithProxy =
        dataSource.getRecordWithProxy(rootReadGroup, recordId)

    /**
     * Runs on the injected dispatcher and throws NoRootReadGroup when none is stored.
     */
    suspend fun getRootReadGroup(): ReadDataGroup = withContext(dispatcher) {
        dataSource.getReadDataGroup() ?: throw DataGroupException.NoRootReadGroup()
    }

    /**
     * Fetch the ids of every stored record.
     */
    override suspend fun getAllRecordIds(): Set<Identifier<EncryptedFHIRRRecord>> =
        dataSource.getAllRecordIds()

    @VisibleForTesting
    var cachedSalt: String? = null

    suspend fun getSalt(): String {
        // After the first successful load the salt is served from memory. A missing salt throws
        // NoSalt and leaves the cache empty, so the next call reads the store again.
        return cachedSalt ?: run {
            val saltPlaintext = keyValueStore.get("data_group_repository_salt")?.let { KeyValueStore.decode(it) } ?: throw DataGroupException.NoSalt()
            cachedSalt = saltPlaintext
            saltPlaintext
        }
    }
}
