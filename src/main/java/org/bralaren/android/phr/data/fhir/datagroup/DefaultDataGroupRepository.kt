package org.bralaren.android.phr.data.fhir.datagroup

import com.google.crypto.tink.subtle.Base64
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import okio.Buffer
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncounterWithSalt
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.util.getCHCodes
import org.bralaren.android.phr.data.fhir.util.getCHEncounter
import org.bralaren.android.phr.data.fhir.util.getContainedResources
import org.bralaren.android.phr.data.fhir.util.getReferencedResources

internal class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val keyValueStore: KeyValueStore,
    private val cryptoProvider: CryptoProvider,
    private val kmsKeyUriSuffix: String,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : DataGroupRepository {

    private var cachedSalt: String? = null
    private var cachedDataGroups: List<ReadDataGroup>? = null
    private val mutex = Mutex()

    /**
     * Every decryptAllowedScopes call uses this alias to find the key.
     */
    private val keyAlias = "android-keystore://${kmsKeyUriSuffix}"

    override suspend fun getUpdatesSince(timestamp: Date): List<ReadDataGroupUpdateEvent> =
        dataSource.getUpdateEventsSince(timestamp)

    private fun buildState(
        dataGroups: List<ReadDataGroup>
    ): ReadDataGroupState {
        // If two groups share an identifier, toMap keeps the later group's updatedAt.
        val stateMap = dataGroups.map { it.identifier to it.updatedAt }.toMap()

        return ReadDataGroupState(stateMap)
    }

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

    private fun createHashedCodes(
        resource: IBaseResource,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        salt: String
    ): List<EncryptedFHIRRecordHashedCode> {

        // A resource without CH codes produces no hashed codes.
        val codes =
            resource.getCHCodes()?.codes ?: return emptyList()

        // Each code gets its own Date(), so timestamps within one record may differ slightly.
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
     * Returns a SHA-256 digest of the CH encounter and salt, serialized together as JSON, or null
     * when the resource has no CH encounter.
     */
    private fun encryptEncounterSalt(resource: IBaseResource, moshi: Moshi, salt: String): ByteArray? {
        val chEncounter = resource.getCHEncounter()

        return chEncounter?.let {
            val encounterWithSalt = EncounterWithSalt(it, salt)

            val buffer = Buffer()
            val adapter = moshi.adapter<EncounterWithSalt>(EncounterWithSalt::class.java)
            adapter.toJson(buffer, encounterWithSalt)

            CryptoHelpers.sha256(buffer.readByteArray())
        }
    }

    private fun identifierFromDigest(digest: ByteArray) : Identifier<EncryptedVerifiableCredential> {
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same digest always maps to the
        // same identifier.
        val digestId = UUID.nameUUIDFromBytes(digest)
        return Identifier.fromUuid(digestId)
    }

    private fun decryptAllowedScopes(
        encAllowedScopes: String,
        identifier: Identifier<ReadDataGroup>
    ): Set<Scope> {
        // The stored scopes are Base64 text, so they are decoded to raw ciphertext before
        // decryption.
        val allowedScopesCryptoParts = Base64.decode(encAllowedScopes)

        // The data group identifier serves as associated data for the decryption
        val cryptoParts = cryptoProvider.decrypt(
            keyAlias,
            allowedScopesCryptoParts,
            identifier.toString().toByteArray()
        )

        // Uses the platform default charset, which is UTF-8 on Android.
        val json = String(cryptoParts)

        // The DataType adapter is registered so the DataType values inside each Scope can be
        // parsed.
        val moshi = Moshi.Builder().add(DataType.toJson()).build()

        val adapter = moshi.adapter<Set<Scope>>(
            Types.newParameterizedType(Set::class.java, Scope::class.java)
        )

        // fromJson returns null for a JSON null literal, which is reported as an integrity error
        // instead of an empty set.
        return adapter.fromJson(json)
            ?: throw DataGroupException.IntegrityError("Cannot process json")
    }

    private fun buildUpdateEvents(
        update: DataGroupProxyUpdate
    ): List<ReadDataGroupUpdateEvent> {
        // Throws before any event is built, so no events are returned without a synchronized time.
        // All events from one update share this timestamp.
        val now = SynchronizedTime.now() ?: throw DataGroupException.NoSynchronizedTime()

        val upsertEvents = update.upserted.map { record ->
            ReadDataGroupUpdateEvent(
                Identifier.random(),
                record.recordIdentifier,
                record.dataGroupId,
                now,
                ReadDataGroupUpdateEvent.UpdateType.UPSERT
            )
        }

        val deleteEvents = update.deleted.map { record ->
            ReadDataGroupUpdateEvent(
                Identifier.random(),
                record.recordIdentifier,
                record.dataGroupId,
                now,
                ReadDataGroupUpdateEvent.UpdateType.DELETE
            )
        }

        // Upsert events always come before delete events.
        return upsertEvents + deleteEvents
    }

    private fun createReadDataGroupPermissionsChecker(
        dataGroup: ReadDataGroup
    ): ReadDataGroupPermissionChecker {

        // Lookups must hash with the same salt and computeSaltedCodeKey as createHashedCodes, or
        // they will never match stored codes.
        val delegate = object : ReadDataGroupPermissionCheckerDelegate {
            override suspend fun hash(code: Code): String {
                return computeSaltedCodeKey(code, loadSalt())
            }

            override suspend fun resolveScopes(dataGroup: ReadDataGroup): Set<Scope>? {
                // A group with no allowedScopes returns null, which is kept distinct from an empty
                // set.
                val allowedScopes = dataGroup.allowedScopes ?: return null

                return decryptAllowedScopes(allowedScopes, dataGroup.identifier)
            }
        }

        return DefaultReadDataGroupPermissionChecker(dataGroup, delegate)
    }

    /**
     * Returns null when the resource has no references or when none are missing, never an empty
     * list.
     */
    private fun findMissingReferences(
        resource: IBaseResource
    ): List<String>? {
        val references = resource.getReferencedResources()

        return references?.let {
            // A resource without contained resources is checked against an empty list.
            val containedResources = resource.getContainedResources()
                ?.map { it.idElement }
                ?: emptyList()

            val missingReferences = collectReferenceIds(
                resource.idElement,
                references,
                containedResources
            )

            if (missingReferences.isNotEmpty()) {
                missingReferences
            } else {
                null
            }
        }
    }

}
