/*
 * Stores FHIR resources, unreadable resources and verifiable credentials as encrypted records.
 * Each record is encrypted under a fresh AES-256-GCM keyset, and that keyset is hybrid-encrypted
 * once per qualifying read data group into a proxy row. An insert runs through a root-group check,
 * salted hashing of codes, a permission filter over the cached read groups, a needs-insertion
 * check and the encryption step. It ends with update events that mark which record/read-group
 * links were upserted or deleted. Batch inserts compare a ReadDataGroupState snapshot taken when
 * the data was prepared against the current groups, and refuse to save if the groups changed in
 * between.
 */
package org.bralaren.android.phr.data.fhir.datagroup
import android.database.Cursor
import androidx.annotation.VisibleForTesting
import ca.uhn.fhir.context.FhirVersionEnum
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.subtle.Base64
import com.google.crypto.tink.Aead
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.aead.AeadKeyTemplates
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.google.crypto.tink.subtle.Random
import okio.Buffer
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncounterWithSalt
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRResourceSummary
import app.validation.ValidationError
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ResourceInsertionError
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.util.CHCodes
import org.bralaren.android.phr.data.fhir.util.CHEncounter
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.referencedResources
import org.bralaren.android.phr.data.fhir.util.summaryEpochDay
import org.bralaren.android.phr.data.fhir.util.summarySubtitle
import org.bralaren.android.phr.data.fhir.util.summaryTitle
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.android.phr.data.user.User
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.instance.model.api.IIdType
import timber.log.Timber

/**
 * Every persisted change goes through dataSource. The two dispatchers default to IO for storage
 * work and Default for proxy recalculation, and callers may pass others. kmsKeyUriSuffix is used
 * only to build keyAlias, the alias under which allowed scopes are encrypted and decrypted.
 */
internal class DefaultDataGroupRepository(
    internal val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val keyValueStore: KeyValueStore,
    private val cryptoProvider: CryptoProvider,
    private val kmsKeyUriSuffix: String,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : DataGroupRepository {

    companion object {

        /**
         * Key under which saveSalt stores the random salt. getSalt reads the same key written out
         * as a string literal, so the two must stay identical or every salt read ends in NoSalt.
         */
        private val SALT_KEYVALUESTORE_KEY = "data_group_repository_salt"


        /**
         * Diffs two sets of record/read-group links into events stamped with now. A record only in
         * the new set gets an UPSERT per group. For a record in both sets, each group in the union
         * gets DELETE if only the previous set had it, and UPSERT otherwise. Records found only in
         * the previous set yield no events at all. Example: previous {r1-g1, r1-g2} and new
         * {r1-g2, r1-g3, r2-g1} give r1-g1 DELETE, r1-g2 UPSERT, r1-g3 UPSERT and r2-g1 UPSERT,
         * each with a new random identifier.
         */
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
            // Both snapshots become maps from record id to its set of group ids, so per-record
            // membership tests below are set lookups.
            val previousRecordsWithReadGroupsMap = idTransformer(previousRecordsWithReadGroups)
            val newRecordsWithReadGroupsMap = idTransformer(newRecordsWithReadGroups)
            // Only the new map is iterated, so a record that vanished entirely gets no DELETE
            // here; pruneOrphanedResources and deleteRecordsAndProxies build such DELETE events
            // themselves.
            return newRecordsWithReadGroupsMap.flatMap { (recordId, newReadGroupIds) ->
                val previousReadGroupIds = previousRecordsWithReadGroupsMap[recordId]
                // A record with no stored links is new to every one of its groups, so each link
                // becomes an UPSERT.
                if (previousReadGroupIds == null) {
                    newReadGroupIds.map { readGroupId ->
                        ReadDataGroupUpdateEvent(
                            identifier = Identifier.createRandom(),
                            recordId = recordId,
                            readDataGroupId = readGroupId,
                            createDate = now,
                            updateType = ReadDataGroupUpdateEvent.UpdateType.UPSERT,
                        )
                    }
                } else {
                    (previousReadGroupIds union newReadGroupIds).map { readGroupId ->
                        val type = when {
                            // A group seen on only one side: a link that existed before and is now
                            // absent becomes DELETE, and a link that is new becomes UPSERT.
                            // Because every id here comes from the union, one of the two sets
                            // holds it.
                            !previousReadGroupIds.contains(readGroupId) || !newReadGroupIds.contains(readGroupId) -> {
                                when {
                                    previousReadGroupIds.contains(readGroupId) -> ReadDataGroupUpdateEvent.UpdateType.DELETE
                                    newReadGroupIds.contains(readGroupId) -> ReadDataGroupUpdateEvent.UpdateType.UPSERT
                                    else -> {
                                        throw Exception("ReadGroupId must be associated with record in new batch or previously")
                                    }
                                }

                            }
                            else -> {
                                // A link present in both snapshots is emitted again as UPSERT, so
                                // re-saving a record yields an UPSERT for each of its current
                                // groups.
                                ReadDataGroupUpdateEvent.UpdateType.UPSERT
                            }
                        }
                        ReadDataGroupUpdateEvent(
                            identifier = Identifier.createRandom(),
                            recordId = recordId,
                            readDataGroupId = readGroupId,
                            createDate = now,
                            updateType = type,
                        )
                    }
                }
            }
        }

        /**
         * Builds "system.code.salt" with system and code lowercased in the US locale and trimmed,
         * then returns the Base64 text of its SHA-256 hash. Letter case and surrounding spaces
         * therefore do not change the key, while the salt is used exactly as given. Example:
         * system " ABC ", code "X1" and salt s hash the text "abc.x1.s". Stored hashed codes and
         * the permission checker's resolveCodeDisplay both come from here, so they agree only
         * while they use the same salt.
         */
        fun computeSaltedCodeKey(code: Code, salt: String): String {
            return "${code.system.lowercase(Locale.US).trim()}.${code.code.lowercase(Locale.US).trim()}.${salt}"
                .encodeToByteArray()
                .let(CryptoHelpers::sha256)
                .let(Base64::encode)
        }

        /**
         * Turns each reference into an id string. A reference whose id part equals the id part of
         * a contained resource becomes "parentIdPart#idPart", any other keeps its bare id part,
         * and a reference without an id part is dropped. Example: parent id part "p", a contained
         * id part "c", and references with id parts "c" and "q" give ["p#c", "q"].
         */
        @VisibleForTesting
        fun collectReferenceIds(
            parentResourceId: IIdType,
            references: List<IBaseReference>,
            containedResourceIds: List<IIdType>,
        ): List<String> {
            // A set keeps each per-reference lookup constant time, however many contained
            // resources the parent has.
            val containedResourceIdStringSet = containedResourceIds.map { it.idPart }.toSet()
            return references.mapNotNull {  reference ->
                // Other resource references are in the format $resource_type$/$resource_id
                val referenceId = reference.referenceElement.idPart
                // Contained resources are in the format #$resource_id
                if (referenceId != null && containedResourceIdStringSet.contains(referenceId)) {
                    "${parentResourceId.idPart}#${referenceId}"
                } else {
                    referenceId
                }
            }
        }

    }

    /**
     * Salt text kept by getSalt after its first read from keyValueStore; later calls return it
     * without touching the store.
     */
    private var cachedSalt: String? = null
    /**
     * Cached list of all read data groups, filled by readDataGroups and set back to null after
     * group changes so the next read reloads it. The batch inserts read this field directly while
     * they hold mutex.
     */
    private var cachedDataGroups: List<ReadDataGroup>? = null
    /**
     * Coroutine mutex guarding group changes and the group cache. A kotlinx Mutex is not
     * reentrant, so code already holding it must not call readDataGroups or checkHasRootReadGroup,
     * which would lock it again and suspend forever.
     */
    private val mutex = Mutex()

    /**
     * Alias passed to cryptoProvider for scope encryption and decryption; encryptScopes and
     * decryptAllowedScopes both use this one value, so stored scopes and reads must share the same
     * suffix.
     */
    private val keyAlias = "android-keystore://${kmsKeyUriSuffix}"

    /**
     * Replaces the group cache without taking mutex. Passing null makes the next readDataGroups
     * call load the groups from dataSource again.
     */
    internal fun setDataGroups(dataGroups: List<ReadDataGroup>?) {
        cachedDataGroups = dataGroups
    }

    override suspend fun getUpdateEventsSince(timestamp: Date): List<ReadDataGroupUpdateEvent> =
        dataSource.getUpdateEventsSince(timestamp)

    /**
     * Snapshot of the groups as a map from identifier to updatedAt. The batch inserts compare two
     * such snapshots with != to notice that a group was added, removed or updated since their data
     * was computed.
     */
    private fun buildState(
        dataGroups: List<ReadDataGroup>
    ): ReadDataGroupState {
        // With duplicate identifiers toMap keeps the last pair, so the map has one entry per
        // distinct group id.
        val stateMap = dataGroups.map { it.identifier to it.updatedAt }.toMap()

        return ReadDataGroupState(stateMap)
    }

    /**
     * One type row per string in types, each tied to the credential and stamped with now; an empty
     * list gives no rows.
     */
    private fun createCredentialTypes(
        credentialIdentifier: Identifier<EncryptedVerifiableCredential>,
        types: List<String>,
        now: Date
    ): List<EncryptedVerifiableCredentialType> {
        return types.map { type ->
            EncryptedVerifiableCredentialType(
                credentialIdentifier,
                type,
                now
            )
        }
    }

    /**
     * Hashes every code the resource carries through computeSaltedCodeKey with the given salt, one
     * row per code, tied to the record identifier. Each row is stamped with the device clock
     * through Date(), not with synchronized time.
     */
    private fun createHashedCodes(
        resource: IBaseResource,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        salt: String
    ): List<EncryptedFHIRRecordHashedCode> {

        // A resource without CHCodes returns an empty list at once, so the record is matched and
        // stored with no hashed codes.
        val codes =
            resource.CHCodes?.codes ?: return emptyList()

        val proxiedCodes = codes.map { code ->
            EncryptedFHIRRecordHashedCode(
                recordIdentifier,
                computeSaltedCodeKey(code, salt),
                Date()
            )
        }

        return proxiedCodes
    }

    /**
     * Wraps the resource's CHEncounter and the given salt in EncounterWithSalt, writes it as JSON
     * through Moshi and returns the SHA-256 hash of those bytes. It returns null when the resource
     * has no CHEncounter, so such records store no hashed encounter.
     */
    private fun encryptEncounterSalt(resource: IBaseResource, moshi: Moshi, salt: String): ByteArray? {
        val chEncounter = resource.CHEncounter

        return chEncounter?.let {
            val encounterWithSalt = EncounterWithSalt(it, salt)

            val buffer = Buffer()
            val adapter = moshi.adapter<EncounterWithSalt>(EncounterWithSalt::class.java)
            adapter.toJson(buffer, encounterWithSalt)

            CryptoHelpers.sha256(buffer.readByteArray())
        }
    }

    /**
     * UUID.nameUUIDFromBytes is deterministic, so equal credential digests map to equal
     * identifiers; vcNeedsInsertion and computeDataForVCInsert rely on this to recognise a
     * credential that is already stored.
     */
    private fun identifierFromDigest(digest: ByteArray) : Identifier<EncryptedVerifiableCredential> {
        val digestId = UUID.nameUUIDFromBytes(digest)
        return Identifier.fromUuid(digestId)
    }

    /**
     * Reverses encryptScopes step by step. It Base64-decodes the stored text and decrypts it under
     * keyAlias, with the group id's text as associated data. It then parses the JSON as a set of
     * Scope, using a Moshi instance built with the DataType adapter. Scopes encrypted for one
     * group id are therefore paired with that id.
     */
    private fun decryptAllowedScopes(
        encAllowedScopes: String,
        identifier: Identifier<ReadDataGroup>
    ): Set<Scope> {
        val allowedScopesCryptoParts = Base64.decode(encAllowedScopes)

        // The data group identifier serves as associated data for the decryption
        val cryptoParts = cryptoProvider.decrypt(
            keyAlias,
            allowedScopesCryptoParts,
            identifier.toString().toByteArray()
        )

        // Kotlin's String(ByteArray) decodes as UTF-8, matching the UTF-8 bytes that encryptScopes
        // encrypted.
        val json = String(cryptoParts)

        val moshi = Moshi.Builder().add(DataType.adapter).build()

        val adapter = moshi.adapter<Set<Scope>>(
            Types.newParameterizedType(Set::class.java, Scope::class.java)
        )

        // A JSON null parses to null and is reported as IntegrityError instead of being returned
        // as no scopes.
        return adapter.fromJson(json)
            ?: throw DataGroupException.IntegrityError("Cannot process json")
    }

    /**
     * Turns a proxy change set into events: one UPSERT per proxy to insert followed by one DELETE
     * per proxy to delete, each with a new random identifier.
     */
    private fun buildUpdateEvents(
        update: DataGroupProxyUpdate
    ): List<ReadDataGroupUpdateEvent> {
        // Synchronized time is read first, so without it NoSynchronizedTime is thrown and no
        // events are built.
        val now = SynchronizedTime.getTimeOrNull() ?: throw DataGroupException.NoSynchronizedTime()

        val upsertEvents = update.proxiesToInsert.map { record ->
            ReadDataGroupUpdateEvent(
                Identifier.createRandom(),
                record.recordIdentifier,
                record.dataGroupId,
                now,
                ReadDataGroupUpdateEvent.UpdateType.UPSERT
            )
        }

        val deleteEvents = update.proxiesToDelete.map { record ->
            ReadDataGroupUpdateEvent(
                Identifier.createRandom(),
                record.recordIdentifier,
                record.dataGroupId,
                now,
                ReadDataGroupUpdateEvent.UpdateType.DELETE
            )
        }

        // Upserts come before deletes in the list; the data source receives them in that order.
        return upsertEvents + deleteEvents
    }

    /**
     * Wraps a group in DefaultReadDataGroupPermissionChecker with a delegate. The delegate hashes
     * codes with the current salt, the same way stored hashed codes are made, so the checker
     * compares hash against hash. It also decrypts the group's scopes on demand.
     */
    internal fun createReadDataGroupPermissionsChecker(
        dataGroup: ReadDataGroup
    ): ReadDataGroupPermissionChecker {

        // The delegate's methods suspend because getSalt may read the key-value store on its first
        // call.
        val delegate = object : ReadDataGroupPermissionCheckerDelegate {
            override suspend fun resolveCodeDisplay(code: Code): String {
                return computeSaltedCodeKey(code, getSalt())
            }

            override suspend fun resolveScopes(readDataGroup: ReadDataGroup): Set<Scope>? {
                val allowedScopes = readDataGroup.encAllowedScopes ?: return null

                return decryptAllowedScopes(allowedScopes, readDataGroup.identifier)
            }
        }

        return DefaultReadDataGroupPermissionChecker(dataGroup, delegate)
    }

    /**
     * Returns the ids from collectReferenceIds for every reference of the resource, with contained
     * ones qualified by the resource's id part. The ids of the resource's contained resources
     * decide which ids get that prefix.
     */
    private fun findMissingReferences(
        resource: IBaseResource
    ): List<String>? {
        val references = resource.referencedResources

        return references?.let {
            val containedResources = resource.containedResources
                ?.map { it.idElement }
                ?: emptyList()

            val missingReferences = collectReferenceIds(
                resource.idElement,
                references,
                containedResources
            )

            // An empty result becomes null, as does a resource that exposes no references, so
            // records without references store null rather than an empty list.
            if (missingReferences.isNotEmpty()) {
                missingReferences
            } else {
                null
            }
        }
    }

    /**
     * Inserts the resource of [digest] for [group] together with proxies for the read groups
     * that match its record type, provider, date, hashed codes, summary epoch day and
     * entered-in-error state, then stages the resulting update events.
     *
     * Throws [DataGroupException.InsertionNotNeeded] if the record does not need to be inserted
     * and [DataGroupException.NoSynchronizedTime] if no synchronized time is available.
     *
     * @return the identifier of the inserted record
     */
    override suspend fun insertResource(
        group: WriteDataGroup,
        digest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        type: FHIRRecordType,
        date: Date,
        allowUnreadableResources: Boolean,
        skipInsertionCheck: Boolean,
        insertProxyFunction: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ): Identifier<EncryptedFHIRRRecord> {
        // Uses the cached group list, so without a root group this fails with NoRootReadGroup
        // before any hashing or lookups.
        checkHasRootReadGroup()
        // The salt is needed before the group filter, because the filter matches groups on the
        // hashed codes built from it.
        val hashingKey = getSalt()

        val summaryEpochDay = digest.resource.summaryEpochDay
        // The write group's record type check runs before the identifier lookup and before any
        // read groups are fetched.
        group.ensureRecordTypeAllowed(type)

        //create a unique record identifier
        val recordIdentifier = computeRecordIdentifierForInsert(digest.resource, providerId, userId, type, digest.resource.structureFhirVersionEnum)
        val hashedCodes = createHashedCodes(digest.resource, recordIdentifier, hashingKey)

        //first get all the read groups and validate
        val readDataGroups = getReadDataGroups(
            userIdentifier = userId,
            providerIdentifier = providerId,
            mimeType = type,
            createdAt = date,
            groupStates = setOf(
                ReadDataGroup.State.active,
                ReadDataGroup.State.pending
            ),
            recordCodes = hashedCodes,
            summaryEpochDay = summaryEpochDay,
            isEnteredInError = digest.resource.isEnteredInError()
        )
        // The root group must be among the groups that passed the filter; otherwise
        // NoRootReadGroup is thrown and nothing is saved.
        validateReadGroups(readDataGroups)

        //now check to see if already inserted
        val needsInsertion = skipInsertionCheck || resourceNeedsInsertion(recordIdentifier, digest, providerId, userId, type, date)
        if(!needsInsertion) {
            throw DataGroupException.InsertionNotNeeded()
        }

        //get sync time for record
        val updateDate = SynchronizedTime.getTimeOrNull()
            ?: throw DataGroupException.NoSynchronizedTime()

        // Builds the encrypted record, one proxy per selected read group, and carries the hashed
        // codes along.
        val recordWithProxies = computeEncryptedFHIRRecordWithProxies(
            recordIdentifier,
            group,
            readDataGroups,
            digest,
            providerId,
            userId,
            type,
            date,
            hashingKey,
            allowUnreadableResources,
            summaryEpochDay,
            hashedCodes
        )

        //fetch the update events that will be staged if there are any new proxy rows inserted
        val existingRecordIds = dataSource.getRecordIdsWithReadDataGroupIds(
            setOf(recordWithProxies.encryptedFHIRRRecord.identifier)
        ).toSet()
        // Diffing the links already stored for this record against the new proxy set gives DELETE
        // events for groups that no longer qualify and UPSERT events for the rest.
        val updateEvents = computeUpdateEvents(
            existingRecordIds,
            recordWithProxies.proxies.map { RecordIdWithReadDataGroupId(it.recordIdentifier, it.dataGroupId) }.toSet(),
            updateDate
        )

        // Record, proxies, hashed codes and events go to the data source in one call, together
        // with the caller's insertProxyFunction.
        dataSource.saveRecordWithProxies(recordWithProxies, updateEvents, insertProxyFunction)
        return recordWithProxies.encryptedFHIRRRecord.identifier
    }

    /**
     * Finds this user's records from a provider that no active record of the same provider
     * references. It writes a DELETE event for every read-group link of those records, and then
     * passes the records and events to insertEncryptedRecords. Example: stored records x, y and z,
     * where only y appears in an active record's referencedResourceIds, leave x and z as orphaned.
     */
    override suspend fun pruneOrphanedResources(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ) {
        val syncedTime = SynchronizedTime.getTimeOrNull() ?: throw DataGroupException.NoSynchronizedTime()
        val records = dataSource.getRecordsForUser(userId, providerId)
        // Part of each provider resource id before any '#'
        val providerResourceIds = records.mapNotNull { record -> record.resourceIdFromProvider.split("#").firstOrNull() }.toSet()
        // With no stored records there is nothing to compare, so the method returns without
        // writing anything.
        if (providerResourceIds.isEmpty()) {
            return
        }
        val potentiallyActiveRecords = dataSource.getRecordsForProvider(providerId, userId, providerResourceIds.toList())
        // Records marked entered-in-error keep no other record alive.
        val activeRecords = potentiallyActiveRecords.filter { !it.isEnteredInError }
        // Records whose referencedResourceIds is null add nothing to the referenced set.
        val allReferencedIds = activeRecords.flatMap { it.referencedResourceIds ?: listOf() }.toSet()
        // The match uses the full resourceIdFromProvider, including any "#" part. A contained
        // record therefore stays only when some active record lists it in that qualified form.
        val orphanedRecords = records.filter { !allReferencedIds.contains(it.resourceIdFromProvider) }
        val orphanedRecordsIds = orphanedRecords.map { it.identifier }.toSet()
        // Only links that actually exist for the orphaned records get DELETE events.
        val entitiesToUpdateEvents = dataSource.getRecordIdsWithReadDataGroupIds(orphanedRecordsIds)
        val updateEvents = entitiesToUpdateEvents.map {
            ReadDataGroupUpdateEvent(
                Identifier.createRandom(),
                it.recordId, it.readDataGroupId,
                syncedTime,
                ReadDataGroupUpdateEvent.UpdateType.DELETE
            )
        }
        // The orphaned records go to insertEncryptedRecords together with their DELETE events.
        dataSource.insertEncryptedRecords(orphanedRecords, updateEvents)
    }

    /**
     * Saves a resource that could not be read as an unreadable record, with proxies for every
     * group that accepts unreadable data for this user. reinsert forces the save even when the
     * stored digest matches. Unlike insertResource, no update events are built or staged.
     */
    suspend fun insertUnreadableResource(
        writeGroup: WriteDataGroup,
        resourceWithDigest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        overwrite: Boolean,
        reinsert: Boolean,
        saveProxy: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ): Identifier<EncryptedFHIRRRecord> {
        checkHasRootReadGroup()
        writeGroup.ensureRecordTypeAllowed(recordType)
        // Compares the new digest with that of any stored unreadable record for the same provider,
        // user and resource id.
        val hasDataToBeInserted = unreadableResourceNeedsInsertion(resourceWithDigest, providerId, userId)
        if (!hasDataToBeInserted && !reinsert) {
            throw DataGroupException.InsertionNotNeeded()
        }
        val resource = resourceWithDigest.resource
        // Group selection here depends only on the user and the entered-in-error state, not on
        // type, provider or date.
        val scopeReadGroups = getReadDataGroupsForUnreadableResources(userId, resource)
        validateReadGroups(scopeReadGroups)
        val records = computeEncryptedUnreadableFHIRRecordWithProxies(writeGroup, scopeReadGroups, resourceWithDigest, providerId, userId, date, reason, overwrite)
        dataSource.saveUnreadableRecordWithProxies(records, saveProxy)
        return records.encryptedUnreadableFHIRRRecord.identifier
    }

    override suspend fun queryDataGroupCursor(identifier: Identifier<ReadDataGroup>, query: DataQuery): Cursor? {
        return dataSource.queryRecordsCursor(identifier, query)
    }


    // Loads the read data groups once and caches them for later calls.
    private suspend fun readDataGroups(): List<ReadDataGroup> {
        // Loading inside the lock means that two concurrent first callers do not both query
        // dataSource.
        return mutex.withLock {
            // The first caller loads on the IO dispatcher and fills the cache; later callers get
            // the cached list until something sets it back to null.
            cachedDataGroups ?: withContext(ioDispatcher) {
                dataSource.getAllReadDataGroups()
            }.also { cachedDataGroups = it }
        }
    }

    override suspend fun readUnreadableRecordWithProxy(
        group: ReadDataGroup,
        id: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecordWithProxy? {
        return dataSource.getUnreadableRecordAndProxy(group, id)
    }

    override suspend fun readUnreadableRecords(
        ids: Set<Identifier<EncryptedFHIRRRecord>>
    ): List<EncryptedUnreadableFHIRRecord> {
        return dataSource.getUnreadableRecords(ids)
    }

    override suspend fun readWriteDataGroup(id: Identifier<WriteDataGroup>): WriteDataGroup? {
        return dataSource.getWriteDataGroup(id)
    }

    suspend fun rotateReadGroupKey(newReadGroup: ReadDataGroup, readGroupKey: KeysetHandle) {
        mutex.withLock {
            TODO()
        }
    }

    suspend fun rotateRootReadGroupKey(
        newReadGroup: KeysetHandle,
        oldReadGroup: KeysetHandle
    ) {
        mutex.withLock {
            val rootDataGroup = getRootReadGroup()

            TODO()
        }
    }

    // A resource needs insertion when it has no id, no stored record yet, or a changed digest.
    private suspend fun unreadableResourceNeedsInsertion(
        resource: ResourceWithDataAndDigest,
        dataProviderId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): Boolean {
        // A resource without an id part cannot be matched to a stored record, so it is treated as
        // needing insertion.
        return resource.resource.idElement?.idPart?.let { rawIdPart ->
            val record = dataSource.getUnreadableRecordByResourceId(userId, dataProviderId, rawIdPart)
            // contentEquals accepts nullable arrays. With no stored record the left side is null
            // and differs from the new digest, giving true; identical digests give false.
            !record?.digest.contentEquals(resource.digest)
        } ?: true
    }

    /**
     * Saves a prepared batch of credentials only if the read groups still match the state captured
     * when the batch was computed. Otherwise it throws DataGroupOutOfDate, so proxies made for an
     * older group set are not saved.
     */
    override suspend fun insertVerifiableCredentials(
        dataGroup: WriteDataGroup,
        verifiableCredentials: List<EncryptedVerifiableCredentialWithProxies>,
        insertVerifiableCredentialsOp: suspend () -> Unit,
        state: ReadDataGroupState,
    ) {
        mutex.withLock {
            // Reads the cache field instead of calling readDataGroups, because mutex is already
            // held. A cache miss loads from dataSource without refilling the cache.
            val dataGroups = cachedDataGroups ?: dataSource.getAllReadDataGroups()

            val currentState = buildState(dataGroups)

            // Any change to the set of groups or to one group's updatedAt makes the states
            // unequal.
            if(state != currentState) {
                throw DataGroupException.DataGroupOutOfDate(
                    "ReadDataGroups have changed since insert was prepared"
                )
            }

            // The save runs while the lock is still held, so no group change can slip in between
            // the check and the write.
            dataSource.saveVerifiableCredentialsBatch(
                verifiableCredentials, insertVerifiableCredentialsOp
            )
        }
    }

    /**
     * 检查给定的可验证凭证（VC）数据摘要是否尚未存在于数据源中，以确定是否需要插入。
     * 此方法将凭证的摘要转换为唯一的标识符来进行判断。
     *
     * @param vcData 包含可验证凭证数据和其摘要的对象。
     * @param userId 用户的唯一标识符。
     * @return 如果相应的可验证凭证在数据源中不存在，则为 `true`，表示需要插入；否则为 `false`。
     */
    suspend fun vcNeedsInsertion(vcData: VCDataWithDigest, userId: Identifier<User>): Boolean {
        // Uses the same digest-to-identifier derivation as computeDataForVCInsert, so both refer
        // to the same stored credential.
        val identifier = identifierFromDigest(vcData.vcDigest)
        return !dataSource.hasVerifiableCredential(identifier, userId)
    }

    /**
     * 将加密的 FHIR 记录及其代理关系插入到数据源中，并创建相应的更新事件。
     * 此操作通过互斥锁（mutex）确保了线程安全性，以防止因并发写入导致的数据不一致问题。
     *
     * @param writeDataGroup 关联的写入数据组。
     * @param records 包含加密 FHIR 数据及其代理关系的列表。
     * @param unreadableRecords 包含无法读取的加密 FHIR 记录及其代理关系的列表。
     * @param onSave 传递给数据源的保存回调函数。
     * @param preparedState 在准备要插入的数据时使用的 `ReadDataGroupState`。
     * @throws DataGroupException.DataGroupOutOfDate 如果在操作进行时数据组的状态已更改。
     * @throws DataGroupException.NoSynchronizedTime 如果无法获取有效的同步时间。
     */
    override suspend fun insertRecords(
        writeDataGroup: WriteDataGroup,
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        onSave: suspend () -> Unit,
        preparedState: ReadDataGroupState,
    ) {
        // Explicit lock with unlock in finally works like withLock: the lock is released even when
        // the state check, the time lookup or the save throws. A null owner means no owner check
        // is made.
        mutex.lock(null)
        try {
            // Reads the field directly because mutex is held and readDataGroups would lock it
            // again.
            val readDataGroups = cachedDataGroups ?: run { dataSource.getAllReadDataGroups() }
            val state = buildState(readDataGroups)
            if (preparedState != state) {
                throw DataGroupException.DataGroupOutOfDate(
                    "ReadDataGroups have changed since insert was prepared"
                )
            }

            val syncTime = SynchronizedTime.getTimeOrNull()
                ?: throw DataGroupException.NoSynchronizedTime()

            // Links already stored for every record in the batch; together with the new proxy
            // links they give the DELETE and UPSERT events.
            val existingIdentifiers = dataSource.getRecordIdsWithReadDataGroupIds(
                records.map { record -> record.encryptedFHIRRRecord.identifier }.toSet()
            ).toSet()

            // Flattened across all records, so one diff covers the whole batch; unreadable records
            // add no links and therefore no events.
            val newIdentifiers = records.flatMap { record ->
                record.proxies.map { proxy ->
                    RecordIdWithReadDataGroupId(
                        proxy.recordIdentifier,
                        proxy.dataGroupId
                    )
                }
            }.toSet()

            // Every event carries the same synchronized time read above.
            val updateEvents = computeUpdateEvents(
                existingIdentifiers,
                newIdentifiers,
                syncTime
            )

            dataSource.saveRecordsBatch(
                records,
                unreadableRecords,
                updateEvents,
                onSave
            )
        }
        finally {
            mutex.unlock(null)
        }
    }

    // Stores the new group with its encrypted scopes, then builds and inserts its proxy updates,
    // removing the group again if that work fails.
    override suspend fun createReadDataGroup(
        parentKeyset: KeysetHandle,
        keyset: KeysetHandle,
        userId: Identifier<User>,
        scopes: Set<Scope>?,
        fetchedAfter: Date?,
        recordDateBefore: Date?,
        minActiveRefreshSeconds: Long?,
        minPassiveRefreshSeconds: Long?,
        providerIds: List<Identifier<DataProvider>>?,
        recordIds: List<Identifier<EncryptedFHIRRRecord>>?,
        state: ReadDataGroup.State,
        hasAccessToUnreadableData: Boolean,
    ): Identifier<ReadDataGroup> = mutex.withLock {
        // Fetched first, so a missing root fails with NoRootReadGroup before anything is stored.
        val rootGroup = getRootReadGroup()
        val readDataGroupId: Identifier<ReadDataGroup> = Identifier.createRandom()
        val keysetHandle = CryptoHelpers.serializeKeysetHandle(keyset)
        val dateCreated = Date()
        // -- Scopes --
        val codedScopes = null
        // The new id is the associated data for the scope encryption, which is why the id is
        // created before this step.
        val encryptedScopes = if (scopes == null) null else encryptScopes(readDataGroupId, scopes)
        // -- /Scopes --
        val dateUpdated = Date()
        val readDataGroup = ReadDataGroup(
            readDataGroupId,
            isRoot = false,
            keysetHandle,
            dateCreated,
            userId,
            fetchedAfter,
            recordDateBefore,
            minActiveRefreshSeconds,
            minPassiveRefreshSeconds,
            providerIds,
            recordIds,
            state,
            hasAccessToUnreadableData,
            encryptedScopes,
            dateUpdated,
            codedScopes
        )
        // The group is stored before its proxies exist, so the failure path below has to remove it
        // again.
        dataSource.insertReadDataGroup(readDataGroup)
        // Cleared right after the insert so later readers load a list that includes the new group.
        cachedDataGroups = null
        try {
            val update = calculateReadDataGroupProxyUpdate(
                readDataGroup,
                keyset,
                rootGroup,
                parentKeyset
            )

            val updates = buildUpdateEvents(update)
            dataSource.insertProxies(
                update.proxiesToInsert.toList(),
                updates
            )
        } catch (throwable: Throwable) {
            // Any Throwable, cancellation included, removes the stored group before it is
            // rethrown, so no group is left without its proxies.
            dataSource.deleteReadDataGroupById(readDataGroup.identifier)
            throw throwable
        }
        readDataGroup.identifier
    }



    /**
     * Null when the group has no encrypted scopes; otherwise the decrypted set.
     */
    override fun getAllowedScopes(readDataGroup: ReadDataGroup): Set<Scope>? =
        readDataGroup.encAllowedScopes?.let { decryptAllowedScopes(it, readDataGroup.identifier) }

    /**
     * Serializes the set to JSON with the DataType adapter and encrypts its UTF-8 bytes under
     * keyAlias, with the group id's UTF-8 text as associated data. It returns the result as Base64
     * text; decryptAllowedScopes undoes these steps in reverse order.
     */
    override fun encryptScopes(readDataGroupId: Identifier<ReadDataGroup>, scopes: Set<Scope>): String {
        val moshi = Moshi.Builder().add(DataType.adapter).build()
        val scopesJSONArray = Types.newParameterizedType(Set::class.java, Scope::class.java)
        val adapter = moshi.adapter<Set<Scope>>(scopesJSONArray)

        val scopesJSON = adapter.toJson(scopes)

        val data = scopesJSON.toByteArray(Charsets.UTF_8)
        val attributes = readDataGroupId.toString().toByteArray(Charsets.UTF_8)
        // The associated data must be the same group id text at decryption, or the stored scopes
        // cannot be read back for that group.
        val encrypted = cryptoProvider.encrypt(keyAlias, data, attributes)

        return Base64.encode(encrypted)
    }

    override suspend fun storeUnreadableRecord(record: EncryptedUnreadableFHIRRecord) {
        return dataSource.updateUnreadableRecord(record)
    }

    override suspend fun getReadDataGroupState(): ReadDataGroupState {
        return buildState(readDataGroups())
    }

    /**
     * Recomputes this group's proxies against the root group, then hands the proxies to delete,
     * the proxies to insert and the matching events to the data source in one call. Unlike
     * updateReadDataGroupAndProxies, this leaves the group cache unchanged.
     */
    override suspend fun updateReadDataGroupProxies(
        readDataGroup: ReadDataGroup,
        pubKeyset: KeysetHandle
    ) {
        mutex.withLock {
            val pubKeysetBytes = readDataGroup.publicKeyset

            val rootReadDataGroup = getRootReadGroup()

            // The group's own stored public keyset serves as the old keyset and pubKeyset as the
            // new one.
            val updateChangeSet = calculateReadDataGroupProxyUpdate(readDataGroup, pubKeysetBytes, rootReadDataGroup, pubKeyset)

            val updateEvents = buildUpdateEvents(updateChangeSet)

            // Deletions, insertions and events are passed together so they can be applied as one
            // update.
            dataSource.updateProxies(readDataGroup, updateChangeSet.proxiesToDelete, updateChangeSet.proxiesToInsert, updateEvents)
        }
    }

    /**
     * Runs under the mutex on the IO dispatcher, so it cannot interleave with group creation or
     * batch inserts.
     */
    override suspend fun deleteRootReadGroup() {
        mutex.withLock {
            withContext(ioDispatcher) {
                deleteRootReadGroupAndClear()
            }
        }
    }

    /**
     * Needs the stored salt, so it throws NoSalt if saveSalt has not run yet.
     */
    override suspend fun insertHashedCodes(identifier: Identifier<EncryptedFHIRRRecord>, resource: IBaseResource) {
        val salt = getSalt()

        val hashedCodes = createHashedCodes(resource, identifier, salt)
        dataSource.insertHashedCodes(hashedCodes)
    }

    /**
     * Writes a fresh salt first and then a root group that can read unreadable data and has no
     * provider, record, scope or date limits. Its user id is a random identifier. It clears the
     * group cache afterwards.
     */
    override suspend fun createRootReadGroup(pubKeyset: KeysetHandle) {
        return mutex.withLock {
            // The salt is written before the group, so code that finds a root group can also read
            // a salt.
            saveSalt()
            val readDataGroup = ReadDataGroup(
                identifier = Identifier.createRandom(),
                isRoot = true,
                publicKeysetHandleBytes = CryptoHelpers.serializeKeysetHandle(pubKeyset),
                dateAdded = Date(),
                userId = Identifier.createRandom(),
                recordIds = null,
                providerIds = null,
                encAllowedScopes = null,
                fetchedBeforeAllowed = null,
                fetchedAfterAllowed = null,
                recordDateBeforeAllowed = null,
                state = ReadDataGroup.State.active,
                hasAccessToUnreadableData = true,
                recordDateAfterAllowed = null,
                updatedAt = Date(),
                deprecatedRecordTypes = null
            )

            // Persisted on the IO dispatcher while the lock is still held.
            withContext(ioDispatcher) {
                persistRootReadGroup(readDataGroup)
            }

            // Cleared after persisting so the next readDataGroups sees the new root group.
            cachedDataGroups = null
            Unit
        }
    }



    override fun observeDataProxiesBetween(
        readDataGroup: ReadDataGroup,
        providerId: Identifier<DataProvider>,
        fetchedAfter: Date,
        fetchedBefore: Date
    ): Flow<List<DataProxyForFHIRRecord>> =
        dataSource.observeRecordsInDateRange(
            readDataGroup.identifier,
            readDataGroup.userId,
            providerId,
            fetchedAfter,
            fetchedBefore
        )

    /**
     * Requires a root group. A null recordTypes is stored on the group unchanged.
     */
    override suspend fun createWriteDataGroup(
        name: String,
        recordTypes: List<FHIRRecordType>?
    ): Identifier<WriteDataGroup> {
        checkHasRootReadGroup()
        val dataGroup =
            WriteDataGroup(
                identifier = Identifier.createRandom(),
                name = name,
                dateAdded = Date(),
                recordTypes = recordTypes
            )
        dataSource.saveWriteDataGroup(dataGroup)
        return dataGroup.identifier
    }

    /**
     * Records a DELETE event for every read-group link of this user's records from the provider
     * and passes them to insertUpdateEvents.
     */
    override suspend fun deleteRecordsAndProxies(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ) {
        val currentTime =
            SynchronizedTime.getTimeOrNull() ?: throw DataGroupException.NoSynchronizedTime()
        // The time is read before this lookup, so nothing is written without a synchronized clock.
        val ids = dataSource.getRecordIdSet(userId, providerId)
        dataSource
            .getRecordIdsWithReadDataGroupIds(ids)
            .map {
                ReadDataGroupUpdateEvent(
                    identifier = Identifier.createRandom(),
                    recordId = it.recordId,
                    readDataGroupId = it.readDataGroupId,
                    createDate = currentTime,
                    updateType = ReadDataGroupUpdateEvent.UpdateType.DELETE
                )
            }
            .let { dataSource.insertUpdateEvents(userId, providerId, it) }
    }

    override fun observeDataProxiesByTypes(
        readDataGroup: ReadDataGroup,
        recordTypes: Array<FHIRRecordType>
    ) = dataSource.observeProxiesByType(readDataGroup.identifier, recordTypes)

    /**
     * Passes proxiesUpdate as the old keyset and groupUpdate as the new one, relative to the root
     * group. The cache is cleared after the events are built and before the proxies are written,
     * all while the lock is held.
     */
    override suspend fun updateReadDataGroupAndProxies(
        readDataGroup: ReadDataGroup,
        groupUpdate: KeysetHandle,
        proxiesUpdate: KeysetHandle
    ) {
        mutex.withLock {
            // The root group is read from dataSource rather than from the cache, so the lookup
            // does not lock mutex a second time.
            getRootReadGroup()
                .let { calculateReadDataGroupProxyUpdate(readDataGroup, proxiesUpdate, it, groupUpdate) }
                .let { buildUpdateEvents(it) to it }
                .also { cachedDataGroups = null }
                .let { (events, update) ->
                    dataSource.updateProxies(
                        readDataGroup,
                        proxiesToDelete = update.proxiesToDelete,
                        proxiesToInsert = update.proxiesToInsert,
                        updateEvents = events
                    )
                }
        }
    }

    // A resource needs insertion when no stored record exists for it, or when the stored
    // record is outdated and was fetched before the given time.
    override suspend fun resourceNeedsInsertion(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>?,
        resourceWithDigest: ResourceWithDataAndDigest,
        sourceProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        recordType: FHIRRecordType,
        fetchedTime: Date
    ): Boolean {
        val resourceId = resourceWithDigest.resource.idElement.idPart
        val resourceVersion = resourceWithDigest.resource.meta?.lastUpdated

        // A caller-given identifier wins. Otherwise the data source is asked for a stored record's
        // identifier, and if there is none the resource counts as new.
        val recordId =
            recordIdentifier
                ?: (dataSource.createRecordIdentifier(
                    sourceProviderIdentifier,
                    userIdentifier,
                    resourceId,
                    recordType
                ) ?: return true)

        // An identifier with no stored record also counts as new.
        val existing = dataSource.getRecord(recordId) ?: return true

        // Both conditions must hold: the stored record reports that it should be updated for this
        // version and digest, and this fetch is strictly later. An earlier or same-time fetch
        // therefore never replaces the stored record.
        return existing.shouldUpdate(resourceVersion, resourceWithDigest.digest) &&
            fetchedTime > existing.fetchedTime
    }

	/**
	 * Follows the same steps as insertResource up to encryption, but returns the record with its
	 * proxies instead of saving it, in the form insertRecords accepts. The needs-insertion lookup
	 * runs every time, and forceInsert only overrides its result.
	 */
	override suspend fun computeDataForInsert(
		writeDataGroup: WriteDataGroup,
		resourceWithDataAndDigest: ResourceWithDataAndDigest,
		dataProviderId: Identifier<DataProvider>,
		userId: Identifier<User>,
		recordType: FHIRRecordType,
		date: Date,
		replaceExisting: Boolean,
		forceInsert: Boolean
	): EncryptedFHIRRecordWithProxies {
		checkHasRootReadGroup()
		val encryptionSummaryDay = resourceWithDataAndDigest.resource.summaryEpochDay
		writeDataGroup.ensureRecordTypeAllowed(recordType)
		val recordId = computeRecordIdentifierForInsert(
			resourceWithDataAndDigest.resource,
			dataProviderId,
			userId,
			recordType,
			resourceWithDataAndDigest.resource.structureFhirVersionEnum
		)
		val salt = getSalt()

		val hashedCodes = createHashedCodes(resourceWithDataAndDigest.resource, recordId, salt)
		val readGroups =
			getReadDataGroups(
				userId,
				dataProviderId,
				recordType,
				date,
				setOf(ReadDataGroup.State.active, ReadDataGroup.State.pending),
				hashedCodes,
				encryptionSummaryDay,
				isEnteredInError = resourceWithDataAndDigest.resource.isEnteredInError()
			)
		validateReadGroups(readGroups)

		val insertionNeeded =
			resourceNeedsInsertion(recordId, resourceWithDataAndDigest, dataProviderId, userId, recordType, date)
		// replaceExisting is passed on to the encryption step and has no part in this check.
		if (!insertionNeeded && !forceInsert) throw DataGroupException.InsertionNotNeeded()
		return computeEncryptedFHIRRecordWithProxies(
			recordId,
			writeDataGroup,
			readGroups,
			resourceWithDataAndDigest,
			dataProviderId,
			userId,
			recordType,
			date,
			salt,
			replaceExisting,
			encryptionSummaryDay,
			hashedCodes
		)
	}

	override fun observeRecordProxies(
		readDataGroup: ReadDataGroup,
		recordIds: Set<Identifier<EncryptedFHIRRRecord>>
	): Flow<List<DataProxyForFHIRRecord>> {
		return dataSource.observeProxiesForRecords(readDataGroup.identifier, recordIds)
	}

	/**
	 * Returns a credential with proxies in the form that insertVerifiableCredentials saves. The
	 * identifier comes from the digest, so a credential already stored for this user throws
	 * InsertionNotNeeded unless forceInsert is set. Type rows use synchronized time, while the
	 * credential and its proxies are stamped with date.
	 */
	override suspend fun computeDataForVCInsert(
		writeDataGroup: WriteDataGroup,
		vcData: VCDataWithDigest,
		dataProviderId: Identifier<DataProvider>?,
		userId: Identifier<User>,
		date: Date,
		forceInsert: Boolean
	): EncryptedVerifiableCredentialWithProxies {
		checkHasRootReadGroup()
		val vcId = identifierFromDigest(vcData.vcDigest)
		Timber.d("computing vc insert for $vcId")
		// forceInsert short-circuits the check, so the data source is not queried in that case.
		val insertionNeeded = forceInsert || vcNeedsInsertion(vcData, userId)
		if (!insertionNeeded) throw DataGroupException.InsertionNotNeeded()
		val readGroups = getReadDataGroupsForVCs(userId)
		validateReadGroups(readGroups)

		val synchronizedDate = SynchronizedTime.getTimeOrNull()
			?: throw DataGroupException.NoSynchronizedTime()
		// Synchronized time is required before any encryption is done.
		val encodedCredentialTypes = createCredentialTypes(vcId, vcData.types, synchronizedDate)
		return createEncryptedVerifiableCredentialWithProxies(
			vcId,
			writeDataGroup,
			readGroups,
			vcData,
			encodedCredentialTypes,
			dataProviderId,
			userId,
			date
		)
	}

    /**
     * Inserts a former unreadable record as a readable resource, using the unreadable record's
     * provider, user and fetch time. The insert callback calls onInsertDeleteRecord with the
     * unreadable record's identifier.
     */
    override suspend fun convertResource(
        group: WriteDataGroup,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource,
        recordType: FHIRRecordType,
        replaceExisting: Boolean
    ): Identifier<EncryptedFHIRRRecord> {
        // With no stored unreadable record there is nothing to convert, so NoRecordForIdentifier
        // is thrown before any insert.
        val unreadable = dataSource.getUnreadableRecordById(recordIdentifier) ?: throw DataGroupException.NoRecordForIdentifier(recordIdentifier)
        return try {
            val onInsert: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit = {
                onInsertDeleteRecord(recordIdentifier)
            }
            // The digest is computed again from the given resource. skipInsertionCheck is false,
            // so an unchanged stored resource raises InsertionNotNeeded, which is handled below.
            insertResource(
                group = group,
                digest = ResourceWithDataAndDigest.create(resource, fhirContextFactory),
                providerId = unreadable.providerId,
                userId = unreadable.userId,
                date = unreadable.fetchedTime,
                insertProxyFunction = onInsert,
                type = recordType,
                allowUnreadableResources = replaceExisting,
                skipInsertionCheck = false,
            )
        } catch (e: DataGroupException.InsertionNotNeeded) {
            // The converted resource is already stored, so the unreadable record is dropped
            withContext(ioDispatcher) {
                convertResourceDeleteRecord(recordIdentifier)
            }
            throw e
        }
    }

    override suspend fun getRecordIdentifiers(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        since: Date,
    ): Set<Identifier<EncryptedFHIRRRecord>> {
        return dataSource.getRecordIdsSince(userId, providerId, since)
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
        checkHasRootReadGroup()
        group.ensureRecordTypeAllowed(recordType)

        if (!skipInsertionCheck && !unreadableResourceNeedsInsertion(
                digest,
                providerId,
                userId
        )) {
            throw DataGroupException.InsertionNotNeeded()
        }

        val readGroups = getReadDataGroupsForUnreadableResources(userId, digest.resource)
        validateReadGroups(readGroups)

        return computeEncryptedUnreadableFHIRRecordWithProxies(
            group,
            readGroups,
            digest,
            providerId,
            userId,
            fetchedTime,
            reason,
            allowUnreadable,
        )
    }

    override suspend fun getProviderIdForRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>): Identifier<DataProvider>? {
        return dataSource.getDataProviderForRecord(recordIdentifier)
    }

    /**
     * Resolves a reference to the identifier the data source gives for its id part under the base
     * record's provider and user. It returns null when the base record or the id part is missing.
     */
    override suspend fun getReferencedRecordId(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        reference: IBaseReference,
        recordType: FHIRRecordType,
    ): Identifier<EncryptedFHIRRRecord>? {
        // The provider and user of the referencing record scope the lookup, so references never
        // reach another user's records.
        val baseRecord = dataSource.getRecord(recordIdentifier) ?: return null
        val idPart = reference
            .referenceElement.idPart
            ?: return null

        return dataSource.createRecordIdentifier(
            baseRecord.providerId,
            baseRecord.userId,
            idPart,
            recordType,
        )
    }

    override suspend fun getVerifiableCredentials(identifiers: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential> {
        return dataSource.getVerifiableCredentials(identifiers)
    }

    override fun observeDataProxiesForRecord(
        readDataGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): Flow<DataProxyForFHIRRecord?> {
        return dataSource.observeProxies(readDataGroupId = readDataGroup.identifier, recordId = recordId)
    }

    override fun observeDataProxiesForProvider(
        readDataGroupId: Identifier<ReadDataGroup>,
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        resourceIdsFromProvider: List<String>,
    ): Flow<List<DataProxyForFHIRRecord>> {
        return dataSource.observeProxiesByIds(
            readDataGroupId,
            userId,
            providerId,
            resourceIdsFromProvider,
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
        // Runs on computeDispatcher. The block takes the new keyset before the old one, which is
        // the reverse of this method's parameter order.
        calculateReadDataGroupProxyUpdateBlock(
            oldGroup,
            newGroup,
            newKeyset,
            oldKeyset
        )
    }



    override suspend fun getDataSyncEvents(readDataGroupId: Identifier<ReadDataGroup>): Flow<List<DataSyncEvent>> {
        return dataSource.getDataSyncEvents(readDataGroupId)
    }

    override suspend fun getHashedCodes(recordId: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode> {
        return dataSource.getHashedCodes(recordId)
    }

    /**
     * Works on an already filtered list, so the root group must itself have passed the permission
     * filter, which checkHasRootReadGroup does not require.
     */
    @VisibleForTesting
    fun validateReadGroups(readGroups: List<ReadDataGroup>) {
        val rootGroups = readGroups.filter { it.isRoot }
        // Zero roots throws NoRootReadGroup. More than one root is checked only by assert, which
        // takes effect only when JVM assertions are enabled.
        when (rootGroups.size) {
            0 -> throw DataGroupException.NoRootReadGroup()
            else -> assert(rootGroups.size == 1)
        }
    }

    override fun observeVerifiableCredentialIds(readDataGroup: ReadDataGroup): Flow<List<Identifier<EncryptedVerifiableCredential>>> {
        return dataSource.observeVerifiableCredentialIds(readDataGroup)
    }

    /**
     * Reads through readDataGroups, so it takes mutex and must not be called while the lock is
     * held.
     */
    @VisibleForTesting
    suspend fun checkHasRootReadGroup() {
        // Any number of root groups above zero passes this check.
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
        // assert takes effect only with JVM assertions enabled; validateReadGroups then throws
        // NoRootReadGroup for a list without a root.
        assert(readGroups.isNotEmpty())
        validateReadGroups(readGroups)

        val resourceData = resource.resource

        // A fresh AES-256-GCM keyset per call gives each record its own data key, independent of
        // every group key.
        val perRecordKeysetHandle = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)

        val summaryTitle = resourceData.summaryTitle
        // A missing subtitle is stored as an empty string, so the summary JSON always has both
        // fields.
        val summarySubtitle = resourceData.summarySubtitle ?: ""

        val summary = FHIRResourceSummary(summaryTitle, summarySubtitle)
        val moshi = Moshi.Builder().build()
        val summaryBuffer = Buffer()
        // The summary JSON is written into an okio Buffer; readByteArray below drains it into the
        // plaintext bytes.
        moshi.adapter(FHIRResourceSummary::class.java).toJson(summaryBuffer, summary)

        val summaryData = summaryBuffer.readByteArray()


        val aeadPrimitive = perRecordKeysetHandle.getPrimitive(Aead::class.java)

        // The digest is the associated data for both ciphertexts, so decryption must supply the
        // same digest.
        val encryptedResourceSummary = aeadPrimitive.encrypt(summaryData, resource.digest)
        val encryptedResource = aeadPrimitive.encrypt(resource.data, resource.digest)


        val resourceIdPart = resourceData.idElement.idPart
        val versionIdPart = resourceData.idElement.versionIdPart

        // The providerEncounterRef value is hashed together with the encounter; records without an
        // encounter get null.
        val encounterSaltBytes =
            encryptEncounterSalt(resourceData, moshi, providerEncounterRef)

        // The hash is stored as Base64 text on both the record and every proxy.
        val hashedEncounterSalt = if (encounterSaltBytes != null) Base64.encode(encounterSaltBytes) else null

        // Reference ids are stored in clear on the record and its proxies, which lets
        // pruneOrphanedResources read them without decrypting.
        val missingReferencesDependency = findMissingReferences(resourceData)

        resourceData.structureFhirVersionEnum

        // Identifiers, type, times, summary day, digest and the hashes are plain fields; only the
        // summary and the resource data are encrypted.
        val encryptedFHIRRecord = EncryptedFHIRRRecord(
            identifier = recordIdentifier,
            sourceDataGroupId = writeGroup.identifier,
            resourceIdFromProvider = resourceIdPart,
            resourceVersionIdFromProvider = versionIdPart,
            providerId = dataProviderIdentifier,
            userId = userIdentifier,
            fhirVersion = resourceData.structureFhirVersionEnum,
            fhirResourceTypeString = resourceData.fhirType(),
            fhirRecordType = fhirRecordType,
            lastUpdated = resourceData.meta?.lastUpdated,
            fetchedTime = fetchedOnDate,
            summaryEpochDay = resourceEpochDay,
            encryptedRecordSummary = encryptedResourceSummary,
            encryptedData = encryptedResource,
            digest = resource.digest,
            hashedEncounter = hashedEncounterSalt,
            deprecatedHashedCodes = null,
            referencedResourceIds = missingReferencesDependency,
            isContained = isContained,
            isEnteredInError = resourceData.isEnteredInError()
        )

        // The data key is serialized only so that it can be hybrid-encrypted for each group below;
        // the record itself holds no copy of it.
        val serializedKeysetHandle =
            CryptoHelpers.serializeCleartextKeysetHandle(perRecordKeysetHandle)

        // Each proxy holds the record key encrypted with that group's public keyset and the digest
        // as context info, so a group reaches the record data only through its own proxy.
        val proxies = readGroups.map { readGroup ->
            val keysetAEADPrimitive = readGroup.publicKeyset.getPrimitive(HybridEncrypt::class.java)
            val encryptedDEK = keysetAEADPrimitive.encrypt(
                serializedKeysetHandle, resource.digest
            )

            DataProxyForFHIRRecord(
                dataGroupId = readGroup.identifier,
                recordIdentifier = encryptedFHIRRecord.identifier,
                sourceDataGroupId = writeGroup.identifier,
                resourceIdFromProvider = resourceIdPart,
                providerId = dataProviderIdentifier,
                userId = userIdentifier,
                fhirRecordType = fhirRecordType,
                summaryEpochDay = resourceEpochDay,
                fetchedTime = fetchedOnDate,
                encryptedDEK = encryptedDEK,
                recordDigest = resource.digest,
                hashedEncounter = hashedEncounterSalt,
                deprecatedHashedCodes = null,
                referencedResourceIds = missingReferencesDependency
            )
        }

        return EncryptedFHIRRecordWithProxies(
            encryptedFHIRRRecord = encryptedFHIRRecord,
            proxies = proxies,
            hashedCodes = hashedCodes
        )
    }

    override suspend fun deleteReadDataGroup(readDataGroupId: Identifier<ReadDataGroup>) {
        mutex.withLock {
            withContext(ioDispatcher) {
                deleteReadGroupAndClear(readDataGroupId)
            }
        }
    }

    /**
     * Encrypts the resource bytes under a fresh AES-256-GCM key with the digest as associated
     * data, then wraps that key for each read group. No summary, codes, encounter hash or
     * references are stored. Its proxies carry only the group, the record identifier, the wrapped
     * key and the digest.
     */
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

        val resourceFhirVersionEnum = resource.resource.structureFhirVersionEnum

        // A new data key is generated on every call, including when an existing identifier is
        // reused below.
        val perRecordKeysetHandle = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)

        val aeadPrimitive = perRecordKeysetHandle.getPrimitive(Aead::class.java)
        val encryptedResource = aeadPrimitive.encrypt(resource.data, resource.digest)
        // The id part may be null; then no stored record is looked up and a random identifier is
        // used.
        val resourceIdFromProvider = resource.resource.idElement?.idPart

        // If we have a resourceIdFromProvider, we check if there is an existing unreadable record
        // that matches the DataProvider, User, and resourceIdFromProvider
        val existingUnreadableRecord =
            if (resourceIdFromProvider == null) null
            else dataSource.getUnreadableRecordByResourceId(
                userIdentifier,
                dataProviderIdentifier,
                resourceIdFromProvider
            )

        val existingId = if (existingUnreadableRecord == null) {
            // If we cannot find an existing unreadable record that matches the criteria, this is
            // considered the first time we're seeing this resource ID so we create a new one
            Identifier.createRandom<EncryptedFHIRRRecord>()
        } else {
            // If a row already exists, we want to reuse the identifier
            existingUnreadableRecord.identifier
        }

        val validationErrors: Set<ValidationError>
        val insertionErrors: Set<ResourceInsertionError>

        // The when covers both reasons; only the set matching the reason is filled, and the other
        // stays empty.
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

        // deprecated_reason is always an empty byte array; the reason is carried by the two error
        // sets.
        val encryptedFHIRRecord = EncryptedUnreadableFHIRRecord(
            identifier = existingId,
            sourceDataGroupId = writeGroup.identifier,
            resourceIdFromProvider = resourceIdFromProvider,
            providerId = dataProviderIdentifier,
            userId = userIdentifier,
            fhirVersion = resourceFhirVersionEnum,
            fhirResourceTypeString = resource.resource.fhirType(),
            fetchedTime = fetchedOnDate,
            encryptedData = encryptedResource,
            digest = resource.digest,
            deprecated_reason = byteArrayOf(),
            validationErrors = validationErrors,
            insertionErrors = insertionErrors,
            isContained = isContained
        )

        val serializedKeysetHandle =
            CryptoHelpers.serializeCleartextKeysetHandle(perRecordKeysetHandle)

        // One proxy per read group, each with the key wrapped by that group's public keyset and
        // the digest as context info.
        val proxies = readGroups.map { readGroup ->
            val keysetAEADPrimitive = readGroup.publicKeyset.getPrimitive(HybridEncrypt::class.java)
            val encryptedDEK = keysetAEADPrimitive.encrypt(
                serializedKeysetHandle, resource.digest
            )

            DataProxyForUnreadableFHIRRecord(
                dataGroupId = readGroup.identifier,
                recordIdentifier = existingId,
                encryptedDEK = encryptedDEK,
                recordDigest = resource.digest
            )
        }

        // The proxies use existingId, so a reused identifier covers the record and all of its
        // proxies.
        return EncryptedUnreadableFHIRRecordWithProxies(
            encryptedUnreadableFHIRRRecord = encryptedFHIRRecord,
            proxies = proxies
        )
    }


    override fun observeDataProxiesBySyncEvent(
        readDataGroupId: Identifier<ReadDataGroup>,
        dataSyncEventIdentifier: DataSyncEventIdentifier
    ): Flow<List<DataProxyForFHIRRecord>> =
        dataSource.observeProxiesBySyncEvent(readDataGroupId, dataSyncEventIdentifier)

    private suspend fun createEncryptedVerifiableCredentialWithProxies(
        identifier: Identifier<EncryptedVerifiableCredential>,
        writeDataGroup: WriteDataGroup,
        allowedReadDataGroups: List<ReadDataGroup>,
        vcWithDigest: VCDataWithDigest,
        types: List<EncryptedVerifiableCredentialType>,
        providerIdentifier: Identifier<DataProvider>?,
        userIdentifier: Identifier<User>,
        now: Date
    ): EncryptedVerifiableCredentialWithProxies {
        // A freshly generated keyset encrypts the JWS; that keyset is then encrypted for each read data group
        val keysetHandle = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)
        val aeadPrimitive = keysetHandle.getPrimitive(Aead::class.java)
        // The credential digest is the associated data, and it is also the context info when the
        // key is wrapped below.
        val encryptedJWS = aeadPrimitive.encrypt(vcWithDigest.jwsBytes, vcWithDigest.vcDigest)

        val encryptedVerifiableCredential = EncryptedVerifiableCredential(
            identifier = identifier,
            subDIDShortIdentifier = vcWithDigest.subDIDShortIdentifier,
            issDIDShortIdentifier = vcWithDigest.issDIDShortIdentifier,
            sourceDataGroupId = writeDataGroup.identifier,
            providerId = providerIdentifier,
            userId = userIdentifier,
            fetchedTime = now,
            issuedTime = vcWithDigest.issued,
            encryptedVCJWT = encryptedJWS,
            digest = vcWithDigest.vcDigest
        )
        val keyData = CryptoHelpers.serializeCleartextKeysetHandle(keysetHandle)
        // Each allowed group gets its own ciphertext of the same key data; an empty group list
        // yields no proxies.
        val proxies = allowedReadDataGroups.map {
            val hybridEncryptPrimitive = it
                .publicKeyset
                .getPrimitive(HybridEncrypt::class.java)
            val ciphertext = hybridEncryptPrimitive
                .encrypt(keyData, vcWithDigest.vcDigest)
            DataProxyForEncryptedVerifiableCredential(
                dataGroupId = it.identifier,
                identifier = identifier,
                sourceDataGroupId = writeDataGroup.identifier,
                providerId = providerIdentifier,
                userId = userIdentifier,
                fetchedTime = now,
                encryptedDEK = ciphertext,
                vcDigest = vcWithDigest.vcDigest
            )
        }

        return EncryptedVerifiableCredentialWithProxies(encryptedVerifiableCredential, proxies, types)
    }

    override suspend fun getRecordData(
        readDataGroup: ReadDataGroup,
        identifier: Identifier<EncryptedFHIRRRecord>
    ): ByteArray? = dataSource.getRecordData(readDataGroup, identifier)

    /**
     * Prefers the identifier of a stored record for this provider, user, resource id part and
     * type. Otherwise it generates one from those values plus the FHIR version.
     */
    private suspend fun computeRecordIdentifierForInsert(
        resource: IBaseResource,
        providerIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        recordType: FHIRRecordType,
        fhirVersion: FhirVersionEnum
    ): Identifier<EncryptedFHIRRRecord> {
        val idPart = resource.idElement.idPart
        val errorMessageIdentifier =
            dataSource.createRecordIdentifier(
                providerIdentifier,
                userIdentifier,
                idPart,
                recordType
            )
        // errorMessageIdentifier holds the stored record's identifier when one exists, and is null
        // otherwise.
        return errorMessageIdentifier
            ?: EncryptedFHIRRRecord.generateId(
                userIdentifier,
                providerIdentifier,
                idPart,
                recordType,
                fhirVersion
            )
    }

    override suspend fun updateReadDataGroupState(identifier: Identifier<ReadDataGroup>, state: ReadDataGroup.State) {
        dataSource.updateReadDataGroupState(identifier, state)
    }

    override suspend fun getRecordIdsByType(
        readDataGroup: ReadDataGroup,
        types: Set<FHIRRecordType>
    ) =
        dataSource.getRecordIdsByType(readDataGroup, types)

    override suspend fun getVerifiableCredentialWithProxy(
        readDataGroup: ReadDataGroup,
        verifiableCredentialId: Identifier<EncryptedVerifiableCredential>
    ) = dataSource.getVerifiableCredentialWithProxy(readDataGroup, verifiableCredentialId)

    override suspend fun getPendingRecordIds(
        readDataGroup: ReadDataGroup,
        get: Boolean
    ) = dataSource.getPendingRecordIds(readDataGroup, get)

    override suspend fun getReadDataGroupById(identifier: Identifier<ReadDataGroup>) =
        dataSource.getReadDataGroupById(identifier)

    /**
     * Stores 32 random bytes from Tink's Random under the salt key, replacing any earlier value;
     * getSalt later reads and decodes them.
     */
    suspend fun saveSalt() {
        val salt = Random.randBytes(32)

        keyValueStore.set(
            SALT_KEYVALUESTORE_KEY,
            salt
        )
    }

    override suspend fun countRecordsSince(
        ofUser: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        since: Date
    ) = dataSource.countRecordsSince(ofUser, providerIdentifier, since)

    override suspend fun deleteWriteDataGroup(identifier: Identifier<WriteDataGroup>) {
        mutex.withLock {
            withContext(ioDispatcher) {
                dataSource.deleteWriteDataGroup(identifier)
            }
        }
    }

    override suspend fun getUnreadableRecordById(identifier: Identifier<EncryptedFHIRRRecord>) =
        dataSource.getUnreadableRecordById(identifier)

    // Read data groups in one of the given states whose permissions allow reading a record with these properties
    private suspend fun getReadDataGroups(userIdentifier: Identifier<User>,
                                          providerIdentifier: Identifier<DataProvider>,
                                          mimeType: FHIRRecordType,
                                          createdAt: Date,
                                          groupStates: Set<ReadDataGroup.State>,
                                          recordCodes: List<EncryptedFHIRRecordHashedCode>,
                                          summaryEpochDay: Long?,
                                          isEnteredInError: Boolean
    ) = readDataGroups()
            .filter { readDataGroup -> readDataGroup.state in groupStates }
            .filter { readDataGroup ->
                val readableRecordProperties = ReadDataGroupPermissionChecker.ReadableRecordProperties(
                    userId = userIdentifier,
                    providerId = providerIdentifier,
                    recordType = mimeType,
                    fetchTime = createdAt,
                    summaryEpochDay = summaryEpochDay,
                    hashedCodes = recordCodes,
                    isEnteredInError = isEnteredInError
                )
                // A checker with its own delegate is built for each group on each call, so scope
                // decryption happens per group per insert.
                val permissionChecker = createReadDataGroupPermissionsChecker(readDataGroup)
                val permissionCheckResult = permissionChecker.checkReadableRecord(readableRecordProperties)
                // Only a successful check keeps the group; the reason for a failure is discarded.
                permissionCheckResult.isSuccess
            }

    override fun observeRecordIds(
        readDataGroup: ReadDataGroup
    ) = dataSource.observeRecordIds(readDataGroup)


    /**
     * Considers every cached group regardless of state, unlike getReadDataGroups, which keeps only
     * the given states.
     */
    internal suspend fun getReadDataGroupsForUnreadableResources(
        userId: Identifier<User>,
        iBaseResource: IBaseResource,
    ): List<ReadDataGroup> {
        val readChildGroups = readDataGroups()

        // The checker decides on the user and the entered-in-error flag alone.
        return readChildGroups.filter { readDataGroup ->
            val properties = ReadDataGroupPermissionChecker.UnreadableRecordProperties(
                userId,
                iBaseResource.isEnteredInError()
            )
            val checker = createReadDataGroupPermissionsChecker(readDataGroup)
            checker.checkUnreadableRecord(properties).isSuccess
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
        // No state filter here either; each group is checked against the user id only.
        val readChildGroups = readDataGroups()
        return readChildGroups.filter { readDataGroup ->
            val properties = ReadDataGroupPermissionChecker.VerifiableCredentialProperties(
                userId
            )
            val checker = createReadDataGroupPermissionsChecker(readDataGroup)
            checker.checkVerifiableCredential(properties).isSuccess
        }
    }

    override suspend fun getRecordWithProxy(
        rootReadGroup: ReadDataGroup,
        recordId: Identifier<EncryptedFHIRRRecord>,
    ): EncryptedFHIRRecordWithProxy? =
        dataSource.getRecordWithProxy(rootReadGroup, recordId)

    /**
     * Reads from dataSource on the IO dispatcher every time, not from the cache, so it may be
     * called while mutex is held.
     */
    suspend fun getRootReadGroup(): ReadDataGroup = withContext(ioDispatcher) {
        dataSource.getReadDataGroup() ?: throw DataGroupException.NoRootReadGroup()
    }

    /**
     * Fetch the ids of every stored record.
     */
    override suspend fun getAllRecordIds(): Set<Identifier<EncryptedFHIRRRecord>> =
        dataSource.getAllRecordIds()


    /**
     * Reads the stored salt once and keeps its decoded text in cachedSalt. It does not take mutex,
     * so two first callers may both read the store and each set the same value.
     */
    suspend fun getSalt(): String {
        return cachedSalt ?: run {
            // A missing entry throws NoSalt, for instance before saveSalt has run through
            // createRootReadGroup.
            val saltPlaintext = keyValueStore.get("data_group_repository_salt")?.let { KeyValueStore.decode(it) } ?: throw DataGroupException.NoSalt()
            cachedSalt = saltPlaintext
            saltPlaintext
        }
    }
}
