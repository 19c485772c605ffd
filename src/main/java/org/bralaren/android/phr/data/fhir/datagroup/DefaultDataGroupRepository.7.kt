package org.bralaren.android.phr.data.fhir.datagroup

import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.subtle.Base64
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState

class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider,
    private val keyAlias: String,
    private val dispatcher: CoroutineDispatcher,
): DataGroupRepository {

    private val mutex = Mutex()

    /**
     * In-memory cache of read data groups.
     */
    private var cachedDataGroups: List<ReadDataGroup>? = null

    override fun encryptScopes(readDataGroupId: Identifier<ReadDataGroup>, scopes: Set<Scope>): String {
        val moshi = Moshi.Builder().add(DataType.toJson()).build()
        // Generic types are erased at runtime, so Moshi needs an explicit Set<Scope> type to pick
        // the element adapter.
        val scopesJSONArray = Types.newParameterizedType(Set::class.java, Scope::class.java)
        val adapter = moshi.adapter<Set<Scope>>(scopesJSONArray)

        val scopesJSON = adapter.toJson(scopes)

        val data = scopesJSON.toByteArray(Charsets.UTF_8)
        val attributes = readDataGroupId.toString().toByteArray(Charsets.UTF_8)
        // Both the scopes JSON and the group id go to the same key alias. The id is UTF-8 encoded
        // as well, so the bytes don't depend on the platform charset.
        val encrypted = cryptoProvider.encrypt(keyAlias, data, attributes)

        // Base64 turns the ciphertext bytes into a String the caller can store or pass along.
        return Base64.encode(encrypted)
    }

    override suspend fun storeUnreadableRecord(record: EncryptedUnreadableFHIRRecord) {
        return dataSource.updateUnreadableRecord(record)
    }

    override suspend fun getReadDataGroupState(): ReadDataGroupState {
        return buildState(readDataGroups())
    }

    override suspend fun updateReadDataGroupProxies(
        readDataGroup: ReadDataGroup,
        pubKeyset: KeysetHandle
    ) {
        // The root group is read and the proxy delta computed under the lock, so two concurrent
        // updates can't both compute deltas from the same starting proxies. The Mutex is not
        // reentrant, so no locked method may be called from inside.
        mutex.withLock {
            val pubKeysetBytes = readDataGroup.publicKeyset

            val rootReadDataGroup = getRootReadGroup()

            val updateChangeSet = calculateReadDataGroupProxyUpdate(readDataGroup, pubKeysetBytes, rootReadDataGroup, pubKeyset)

            val updateEvents = createUpdateEvents(updateChangeSet)

            dataSource.updateProxies(readDataGroup, updateChangeSet.proxiesToDelete, updateChangeSet.proxiesToInsert, updateEvents)
        }
    }

    override suspend fun deleteRootReadGroup() {
        mutex.withLock {
            // The lock stays held while the data source call runs on the injected dispatcher.
            withContext(dispatcher) {
                dataSource.deleteRootReadGroup()
            }
        }
    }

    override suspend fun insertHashedCodes(identifier: Identifier<EncryptedFHIRRRecord>, resource: IBaseResource) {
        val salt = getCodeSalt()

        val hashedCodes = createHashedCodes(resource, identifier, salt)
        dataSource.insertHashedCodes(hashedCodes)
    }

    override suspend fun createRootReadGroup(pubKeyset: KeysetHandle) {
        // Creation holds the same lock as proxy updates and root deletion, so it cannot interleave
        // with them.
        return mutex.withLock {
            saveRootReadGroup()
            val readDataGroup = ReadDataGroup(
                id = Identifier.create(),
                datagroupBank = true,
                publicKeysetBytes = CryptoHelpers.serializeKeysetHandle(pubKeyset),
                creationDate = Date(),
                readDataGroupId = Identifier.create(),
                assignedFhirRecordIds = null,
                readManager = null,
                ingestSecretEncrypted = null,
                directReadPublicKeyset = null,
                directReadWriteToken = null,
                directReadState = null,
                state = ReadDataGroup.State.active,
                needsBackup = true,
                localObjectStoreWriteToken = null,
                lastModificationDate = Date(),
                dataLocationUrl = null
            )

            withContext(dispatcher) {
                dataSource.createRootReadGroup(readDataGroup)
            }

            // Clears the cache so the cached list is not served without the new root group.
            cachedDataGroups = null
            // Makes the withLock result Unit, matching the function's return type.
            Unit
        }
    }

    companion object
}
