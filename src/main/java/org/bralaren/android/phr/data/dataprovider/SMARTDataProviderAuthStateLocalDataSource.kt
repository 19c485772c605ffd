/*
 * Keeps SMART data provider authorization states in a local database, one entry per provider and
 * user pair. The AppAuth state is serialized to JSON and encrypted with a Tink AEAD taken from an
 * Android Keystore KMS key. Writes pass through toDatabaseReference, which encrypts. Reads pass
 * through toAuthState, which decrypts and parses, and turns any failure into null. Database calls
 * run on the injected IO dispatcher, while bulk decryption is spread over the default dispatcher.
 * The connected DID short identifier is stored in plain form, so it can be observed as a flow
 * without any decryption.
 */
package org.bralaren.android.phr.data.dataprovider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import com.google.crypto.tink.Aead
import org.bralaren.android.common.util.SynchronizedAndroidKeystoreKmsClientWrapper
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

class SMARTDataProviderAuthStateLocalDataSource(
    private val dao: SMARTDataProviderAuthStateDatabaseReferenceDao,
    androidKeystoreKmsKeyPath: String,
    private val synchronizedKmsWrapper: SynchronizedAndroidKeystoreKmsClientWrapper,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SMARTDataProviderAuthStateDataSource {

    private val androidKeystoreKmsKeyUri: String = "android-keystore://$androidKeystoreKmsKeyPath"

    /**
     * Emits null while no row exists for the pair, and emits again each time the DAO flow emits.
     */
    override fun observeConnectedDIDShortIdentifier(providerId: Identifier<DataProvider>, userId: Identifier<User>): Flow<String?> {
        return dao.observeByProviderAndUser(
            providerId = providerId,
            userId = userId
        ).map { it?.connectedDIDShortIdentifier }
    }

    override suspend fun getAuthStates(): List<SMARTDataProviderAuthState> {
        return withContext(ioDispatcher) {
            // One AEAD is fetched up front and shared by every parallel decryption, so rows do not
            // each call the KMS wrapper.
            val aead = synchronizedKmsWrapper.getAead(androidKeystoreKmsKeyUri)
            // Each row gets its own coroutine on Default, because decryption and JSON parsing are
            // CPU work; awaitAll keeps the order returned by getAll.
            val deferredResults = dao.getAll().map { authStateRef ->
                async(Dispatchers.Default) {
                    authStateRef.toAuthState(aead)
                }
            }
            // Rows that fail to decrypt or parse come back as null and are dropped, so the list
            // can be shorter than the table.
            deferredResults.awaitAll().filterNotNull()
        }
    }

    override suspend fun saveAuthState(
        authState: SMARTDataProviderAuthState,
    ) {
        withContext(ioDispatcher) {
            // The identifier is rebuilt from provider and user inside createAuthState, so
            // authState.identifier is not used.
            createAuthState(
                userId = authState.userId,
                providerId = authState.providerId,
                patientId = authState.patientId,
                authState = authState.authState,
                connectedDIDShortIdentifier = authState.connectedDIDShortIdentifier
            )
        }
    }

    override suspend fun createAuthState(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        patientId: String?,
        authState: AuthState,
        connectedDIDShortIdentifier: String?
    ): SMARTDataProviderAuthState {
        return withContext(ioDispatcher) {
            // The identifier comes only from providerId and userId, so the same pair always maps
            // to the same identifier.
            val newAuthState = SMARTDataProviderAuthState(
                identifier = SMARTDataProviderAuthStateDatabaseReference.buildIdentifier(
                    providerId = providerId,
                    userId = userId
                ),
                userId = userId,
                providerId = providerId,
                patientId = patientId,
                authState = authState,
                connectedDIDShortIdentifier = connectedDIDShortIdentifier
            )
            // Encryption happens inside toDatabaseReference, so it also runs on the IO dispatcher.
            dao.insert(
                newAuthState.toDatabaseReference()
            )
            newAuthState
        }
    }

    override suspend fun deleteAuthState(providerId: Identifier<DataProvider>, userId: Identifier<User>) {
        return withContext(ioDispatcher) {
            dao.deleteByProviderAndUser(
                providerId = providerId,
                userId = userId
            )
        }
    }

    private suspend fun deleteAllAuthState() {
        return withContext(ioDispatcher) {
            dao.deleteAll()
        }
    }

    override suspend fun getAuthState(providerId: Identifier<DataProvider>, userId: Identifier<User>): SMARTDataProviderAuthState? {
        return withContext(ioDispatcher) {
            dao.getByProviderAndUser(
                providerId = providerId,
                userId = userId
            )?.let {
                // The AEAD is fetched only after a row is found, so a missing entry costs no
                // keystore access.
                val aead = synchronizedKmsWrapper.getAead(androidKeystoreKmsKeyUri)
                it.toAuthState(aead)
            }
        }
    }

    // Entries that cannot be decrypted or parsed yield null.
    private fun SMARTDataProviderAuthStateDatabaseReference.toAuthState(
        aead: Aead?
    ): SMARTDataProviderAuthState? = runCatching {
            SMARTDataProviderAuthState(
                identifier = identifier,
                userId = userId,
                providerId = providerId,
                patientId = patientId,
                connectedDIDShortIdentifier = connectedDIDShortIdentifier,
                authState = AuthState.jsonDeserialize(
                    decrypt(
                        associatedData = userId.toString().toByteArray(),
                        cipherText = encAuthStateBlob,
                        aead = aead
                    ).toString(Charsets.UTF_8)
                )
            )
        }.getOrElse { null }

    /**
     * When no AEAD is passed in, a fresh one is fetched for this single call.
     */
    private fun decrypt(
        cipherText: ByteArray,
        associatedData: ByteArray,
        aead: Aead?
    ): ByteArray = (aead ?: synchronizedKmsWrapper.getAead(androidKeystoreKmsKeyUri))
        .decrypt(cipherText, associatedData)

    private fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray {
        return synchronizedKmsWrapper.getAead(androidKeystoreKmsKeyUri)
            .encrypt(plaintext, associatedData)
    }

    // The user id is bound to the encrypted blob as associated data.
    private fun SMARTDataProviderAuthState.toDatabaseReference(): SMARTDataProviderAuthStateDatabaseReference {

        // An empty JSON string is stored as an empty array rather than encrypted; on read it fails
        // decryption and toAuthState returns null.
        val encAuthStateBlob = this.authState.jsonSerializeString().let { jsonBlob ->
            if (jsonBlob.isNotEmpty()) {
                // The associated data is the bytes of userId.toString(), the same bytes
                // toAuthState passes when decrypting, so a blob read back under another user id
                // fails to decrypt.
                encrypt(jsonBlob.toByteArray(), this.userId.toString().toByteArray())
            } else {
                ByteArray(0)
            }
        }

        return SMARTDataProviderAuthStateDatabaseReference(
            identifier = SMARTDataProviderAuthStateDatabaseReference.buildIdentifier(
                providerId = providerId,
                userId = userId
            ),
            providerId = providerId,
            userId = userId,
            encAuthStateBlob = encAuthStateBlob,
            patientId = patientId,
            connectedDIDShortIdentifier = connectedDIDShortIdentifier
        )
    }
}
