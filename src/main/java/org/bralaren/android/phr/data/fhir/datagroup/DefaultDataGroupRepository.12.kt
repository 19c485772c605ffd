package org.bralaren.android.phr.data.fhir.datagroup

import ca.uhn.fhir.context.FhirVersionEnum
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Date
import o1.c.c.a.m0.n0
import com.google.crypto.tink.KeysetHandle
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * Repository over DataGroupDataSource. Only deleteWriteDataGroup takes the shared mutex and moves
 * to the injected dispatcher; every other override hands straight to the data source.
 */
internal class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val keyValueStore: KeyValueStore,
    private val cryptoProvider: CryptoProvider,
    private val dispatcher: CoroutineDispatcher,
    private val mutex: Mutex
): DataGroupRepository {

    companion object {

        /**
         * Fixed key for every saveSalt call, so renaming it leaves any salt saved under the old
         * name unreachable by this key.
         */
        private val SALT_KEYVALUESTORE_KEY = "data_group_repository_salt"
    }

    override fun observeDataProxiesBySyncEvent(
        readDataGroupId: Identifier<ReadDataGroup>,
        dataSyncEventIdentifier: DataSyncEventIdentifier
    ): Flow<List<DataProxyForFHIRRecord>> =
        dataSource.observeProxiesBySyncEvent(readDataGroupId, dataSyncEventIdentifier)

    /**
     * Builds a credential whose JWS sits under a fresh keyset, plus one proxy per allowed read
     * group carrying that keyset encrypted to the group's public keyset. Nothing is persisted
     * here.
     */
    private suspend fun createEncryptedVerifiableCredentialWithProxies(
        identifier: Identifier<EncryptedVerifiableCredential>,
        writeDataGroup: WriteDataGroup,
        allowedReadDataGroups: List<ReadDataGroup>,
        vcWithDigest: VCDataWithDigest,
        types: List<EncryptedVerifiableCredentialType>,
        providerIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        now: Date
    ): EncryptedVerifiableCredentialWithProxies {
        // A freshly generated keyset encrypts the JWS; that keyset is then encrypted for each read data group
        val keysetHandle = KeysetHandle.generateNew(o1.c.c.a.d0.c.b_3)
        val aeadPrimitive = keysetHandle.k(o1.c.c.a.a::class.java)
        // The same vcDigest goes with the JWS here and with each proxy's ciphertext below, and is
        // stored on both objects.
        val encryptedJWS = aeadPrimitive.a(vcWithDigest.jwsBytes, vcWithDigest.vcDigest)

        val encryptedVerifiableCredential = EncryptedVerifiableCredential(
            identifier = identifier,
            subDIDShortIdentifier = vcWithDigest.subDIDShortIdentifier,
            issDIDShortIdentifier = vcWithDigest.issDIDShortIdentifier,
            verificationMethodDataGroupId = writeDataGroup.identifier,
            dataProviderId = providerIdentifier,
            userId = userIdentifier,
            createdAt = now,
            encryptedJWS = encryptedJWS,
            vcDigest = vcWithDigest.vcDigest,
            vcIssued = vcWithDigest.issued
        )
        // This serialized keyset is never put in the returned objects; only the per-group
        // ciphertexts of it are.
        val keyData = CryptoHelpers.serializeCleartextKeysetHandle(keysetHandle)
        // An empty allowedReadDataGroups gives a credential with no proxies, so no stored object
        // holds its keyset in any form.
        val proxies = allowedReadDataGroups.map {
            val hybridEncryptPrimitive = it
                .publicKeyset
                .k(o1.c.c.a.j::class.java)
            val ciphertext = hybridEncryptPrimitive
                .a(keyData, vcWithDigest.vcDigest)
            DataProxyForEncryptedVerifiableCredential(
                dataGroupId = it.identifier,
                encryptedVerifiableCredentialId = identifier,
                dataSyncEventId = writeDataGroup.identifier,
                dataProviderId = providerIdentifier,
                userId = userIdentifier,
                createdAt = now,
                ciphertext = ciphertext,
                vcDigest = vcWithDigest.vcDigest
            )
        }

        return EncryptedVerifiableCredentialWithProxies(encryptedVerifiableCredential, proxies, types)
    }

    override suspend fun getRecordData(
        readDataGroup: ReadDataGroup,
        identifier: Identifier<EncryptedFHIRRRecord>
    ): ByteArray = dataSource.getRecordData(readDataGroup, identifier)

    /**
     * Reuses the identifier the data source gives for this provider, user, id part and type, and
     * only builds a new one when it returns null.
     */
    private suspend fun computeRecordIdentifierForInsert(
        resource: IBaseResource,
        providerIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        recordType: FHIRRecordType,
        fhirVersion: FhirVersionEnum
    ): Identifier<EncryptedFHIRRRecord> {
        // Passed unchanged to both branches, so two resources with the same id part, provider,
        // user and type resolve to the same identifier.
        val idPart = resource.idElement.idPart
        val errorMessageIdentifier =
            dataSource.createRecordIdentifier(
                providerIdentifier,
                userIdentifier,
                idPart,
                recordType
            )
        // The fallback takes user before provider, the reverse of the data source call above; keep
        // each order when editing.
        return errorMessageIdentifier
            ?: EncryptedFHIRRRecord.createRecordIdentifier(
                userIdentifier,
                providerIdentifier,
                idPart,
                recordType,
                fhirVersion
            )
    }

    override suspend fun updateReadDataGroupState(identifier: Identifier<ReadDataGroup>, state: ReadDataGroup.State) =
        dataSource.updateReadDataGroupState(identifier, state)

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

    suspend fun saveSalt() {
        // Each call makes a new value under the same key, replacing what an earlier call stored.
        val salt = n0.c(32)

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
        // The lock is taken before switching dispatcher, so deletes run one at a time whatever
        // thread calls them. kotlinx Mutex is not reentrant; calling another locked method from
        // inside this block would hang.
        mutex.withLock {
            withContext(dispatcher) {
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
                                          seemsLikeUSCoreRecord: Boolean
    ) = readDataGroups()
            .filter { readDataGroup -> readDataGroup.state in groupStates }
            .filter { readDataGroup ->
                val readableRecordProperties = ReadDataGroupPermissionChecker.ReadableRecordProperties(
                    userIdentifier = userIdentifier,
                    providerIdentifier = providerIdentifier,
                    mimeType = mimeType,
                    createdAt = createdAt,
                    summaryEpochDay = summaryEpochDay,
                    recordCodes = recordCodes,
                    seemsLikeUSCoreRecord = seemsLikeUSCoreRecord
                )
                // A checker is created for each group on every call; no checker is cached between
                // records.
                val permissionChecker = createPermissionChecker(readDataGroup)
                val permissionCheckResult = permissionChecker.checkReadableRecord(readableRecordProperties)
                // A group is kept only on success; the reason for a failed check is dropped.
                permissionCheckResult.isSuccess
            }

    override fun observeRecordIds(
        readDataGroup: ReadDataGroup
    ) = dataSource.observeRecordIds(readDataGroup)
}
