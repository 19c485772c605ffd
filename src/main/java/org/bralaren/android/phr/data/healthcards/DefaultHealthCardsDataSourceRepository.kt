/*
 * Serves a user's health-card data by obtaining one DataGroupReader per user and passing each
 * query on to it. Readers are built through the factory on first use and kept in a small cache
 * guarded by a mutex, so a reader for a user is created once while its entry stays cached.
 * Verifiable credentials and SHLCardSummary results are also cached by item identifier in their own caches,
 * while the encrypted lists and id maps are read afresh on every call. flushCache empties all
 * three caches, so later calls rebuild readers and fetch items again.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import com.google.crypto.tink.Aead
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AeadKeyTemplates
import java.util.Date
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedSHL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.LRUCache
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.DefaultDataGroupManagerException
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReader
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReaderFactory
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.VerifiableCredentialDao
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWT
import timber.log.Timber

class DefaultHealthCardsDataSourceRepository(
    private val dataGroupManager: DataGroupManager,
    private val dataGroupReaderFactory: DataGroupReaderFactory,
    private val shlDao: SHLDao,
    private val verifiableCredentialDao: VerifiableCredentialDao,
) : HealthCardsDataSourceRepository {
    /**
     * Keys here and in the two caches below are Identifier.toString() values, so identifiers with
     * equal strings share an entry; the reader cache is sized 4 and the item caches 16.
     */
    private val readerCache = LRUCache<DataGroupReader>(4)
    private val mutex = Mutex()
    /**
     * Keyed by the credential identifier alone, so the user identifier plays no part in a cache
     * hit.
     */
    private val credentialCache = LRUCache<VerifiableCredentialJWT>(16)
    private val shlInfoCache = LRUCache<SHLCardSummary>(16)

    /* Must be called within `mutex.withLock{...}` */
    private fun getCachedReader(userIdentifier: Identifier<User>) = readerCache.get(userIdentifier.toString())

    /* Must be called within `mutex.withLock{...}` */
    private fun cacheReader(userIdentifier: Identifier<User>, dataGroupReader: DataGroupReader) {
        readerCache.put(userIdentifier.toString(), dataGroupReader)
    }

    private fun getCachedCredential(vcIdentifier: Identifier<EncryptedVerifiableCredential>) = credentialCache.get(vcIdentifier.toString())

    private fun cacheCredential(vcIdentifier: Identifier<EncryptedVerifiableCredential>, vc: VerifiableCredentialJWT) {
        credentialCache.put(vcIdentifier.toString(), vc)
    }

    private fun getCachedSHLInfo(identifier: Identifier<EncryptedSHL>) = shlInfoCache.get(identifier.toString())

    private fun cacheSHLInfo(identifier: Identifier<EncryptedSHL>, shlInfo: SHLCardSummary) {
        shlInfoCache.put(identifier.toString(), shlInfo)
    }

    private suspend fun fetchVerifiableCredential(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): VerifiableCredentialJWT? {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getVerifiableCredentialJwt(vcIdentifier)
    }

    /**
     * Returns the cached credential when there is one; otherwise it reads through the user's
     * reader and caches only non-null results, so a credential that is not found is looked up
     * again on every call.
     */
    private suspend fun getCachedOrFetchVC(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): VerifiableCredentialJWT? {
        getCachedCredential(vcIdentifier)?.let { return it }
        return fetchVerifiableCredential(userIdentifier,vcIdentifier)?.also {
            cacheCredential(vcIdentifier, it)
        }
    }

    private suspend fun getDataGroupReader(userIdentifier: Identifier<User>) : DataGroupReader {
        // Holding the lock across both the lookup and the creation stops two concurrent callers
        // for the same user from each building a reader; if the factory throws, nothing is cached.
        return mutex.withLock {
            try {
                getCachedReader(userIdentifier) ?:
                        dataGroupReaderFactory.create(userIdentifier,dataGroupManager).also {
                            cacheReader(userIdentifier, it)
                        }
            } catch (e: DefaultDataGroupManagerException.NoReadGroupIdentifier) {
                Timber.d("Possible developer error checking User too early")
                throw e
            }
        }
    }

    private suspend fun getSHLCardSummary(userIdentifier: Identifier<User>, identifier: Identifier<EncryptedSHL>) : SHLCardSummary? {
        val (encryptedShl, shlBundle) = getHealthCard(userIdentifier, identifier) ?: return null
        return shlBundle.toSHLCardSummary(shlBundle.expiresDate, encryptedShl.issuedTime)
    }

    /**
     * The SHL's data key is wrapped with the user's read group key (the proxy digest is its context
     * info) and the key decrypts the SHL bundle's JSON, with the SHL digest as associated data.
     */
    override suspend fun getHealthCard(userIdentifier: Identifier<User>, identifier: Identifier<EncryptedSHL>): Pair<EncryptedSHL, SHLBundle>? {
        val withProxy = shlDao.getDataProxyWithEncryptedShl(
            dataGroupManager.getReadDataGroupIdentifier(userIdentifier), identifier, userIdentifier
        ) ?: return null
        val hybridDecrypt = dataGroupManager.getReadDataGroupPrivateKeysetHandle(userIdentifier).getPrimitive(HybridDecrypt::class.java)
        val dek = hybridDecrypt.decrypt(withProxy.proxy.encryptedDEK, withProxy.proxy.digest)
        val aead = CryptoHelpers.readCleartextKeysetHandle(dek).getPrimitive(Aead::class.java)
        val bytes = aead.decrypt(withProxy.encryptedSHL.encryptedSHLData, withProxy.encryptedSHL.digest)
        return withProxy.encryptedSHL to Json.decodeFromString(SHLBundle.serializer(), bytes.toString(Charsets.UTF_8))
    }

    /** The reverse of getHealthCard: a fresh data key, wrapped for the user's read group, encrypts the bundle's JSON. */
    override suspend fun saveHealthCard(userIdentifier: Identifier<User>, shlBundle: SHLBundle): Identifier<EncryptedSHL> {
        val bytes = Json.encodeToString(SHLBundle.serializer(), shlBundle).toByteArray(Charsets.UTF_8)
        val digest = CryptoHelpers.sha256(bytes)
        // Stored under the link's own id, which its summary carries and the wallet opens it by.
        val identifier = Identifier.parse<EncryptedSHL>(shlBundle.shlId)
        val dek = KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)
        val encryptedDEK = dataGroupManager.getReadDataGroupPrivateKeysetHandle(userIdentifier).publicKeysetHandle
            .getPrimitive(HybridEncrypt::class.java).encrypt(CryptoHelpers.serializeCleartextKeysetHandle(dek), digest)
        val writeGroup = dataGroupManager.getWriteDataGroupIdentifier()
        shlDao.insertEncryptedShlWithProxies(
            EncryptedSHL(identifier, writeGroup, userIdentifier, shlBundle.issuedDate, System.currentTimeMillis(),
                dek.getPrimitive(Aead::class.java).encrypt(bytes, digest), digest),
            listOf(DataProxyForEncryptedSHL(dataGroupManager.getReadDataGroupIdentifier(userIdentifier), identifier, writeGroup,
                userIdentifier, Date(shlBundle.issuedDate), encryptedDEK, digest, shlBundle.type.typeString)),
        )
        return identifier
    }

    /**
     * Follows the same pattern as the credential cache: a hit returns at once, and a null summary
     * is never stored, so it is fetched again next time.
     */
    suspend fun getSHLInfoOrCached(userIdentifier: Identifier<User>, identifier: Identifier<EncryptedSHL>): SHLCardSummary? {
        getCachedSHLInfo(identifier)?.let { return it }
        return getSHLCardSummary(userIdentifier, identifier)?.also {
            cacheSHLInfo(identifier, it)
        }
    }

    /**
     * The one call that no user scopes: it empties the caches, so later calls read afresh.
     */
    override suspend fun getAllHealthCards() = flushCache()

    override suspend fun saveShlIdentifiers(userIdentifier: Identifier<User>, identifiers: List<Identifier<EncryptedSHL>>) {
        identifiers.forEach { getSHLInfoOrCached(userIdentifier, it) }
    }

    suspend fun flushCache() {
        // Only the reader cache is cleared under the lock, in line with the rule that it is used
        // only while the mutex is held.
        mutex.withLock {
            readerCache.clear()
        }
        credentialCache.clear()
        shlInfoCache.clear()
    }

    /**
     * This query and the ones below skip the item caches and go straight to the reader, which the
     * first call for a user creates.
     */
    override suspend fun getHealthCards(
        userIdentifier: Identifier<User>,
        vcIdentifiers: Set<String>
    ): List<EncryptedVerifiableCredential> {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getVerifiableCredentials(vcIdentifiers.map { Identifier.parse<EncryptedVerifiableCredential>(it) }.toSet())
    }

    override suspend fun getHealthCardsByIdentifiers(
        userIdentifier: Identifier<User>,
        identifiers: Set<Identifier<EncryptedSHL>>
    ): List<EncryptedSHL> {
        return shlDao.getEncryptedShls(identifiers, userIdentifier)
    }

    override suspend fun deleteHealthCards(
        userIdentifier: Identifier<User>,
        vcIdentifiers: Set<String>
    ) {
        val identifiers = vcIdentifiers.map { Identifier.parse<EncryptedVerifiableCredential>(it) }
        verifiableCredentialDao.deleteCredentials(identifiers, userIdentifier)
        identifiers.forEach { credentialCache.remove(it.toString()) }
    }

    override suspend fun getHealthCardsByTypes(
        userIdentifier: Identifier<User>,
        types: List<String>
    ): List<Identifier<EncryptedSHL>> {
        return shlDao.getShlIdsByType(dataGroupManager.getReadDataGroupIdentifier(userIdentifier), types.toSet())
            .first().map { Identifier.parse(it) }
    }

    override suspend fun getHealthCardIds(userIdentifier: Identifier<User>): List<Identifier<EncryptedVerifiableCredential>> {
        return getDataGroupReader(userIdentifier).observeVerifiableCredentialIdentifiers().first()
    }

    suspend fun getEncryptedSHLIds(userIdentifier: Identifier<User>): List<Identifier<EncryptedSHL>> {
        return shlDao.getSharedDataGroupIds(dataGroupManager.getReadDataGroupIdentifier(userIdentifier))
            .first().map { Identifier.parse(it) }
    }

    override suspend fun deleteAllHealthCards(userIdentifier: Identifier<User>) {
        deleteHealthCards(userIdentifier, getHealthCardIds(userIdentifier).map { it.toString() }.toSet())
    }

    override suspend fun deleteHealthCard(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>) {
        deleteHealthCards(userIdentifier, setOf(vcIdentifier.toString()))
    }

    /**
     * Goes through the credential cache, so repeated requests for the same identifier are served
     * from memory until they are evicted or flushed.
     */
    suspend fun getVerifiableCredential(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): VerifiableCredentialJWT? {
        return getCachedOrFetchVC(userIdentifier, vcIdentifier)
    }

    override suspend fun getVerifiableCredentialJws(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): String? =
        getDataGroupReader(userIdentifier).getVerifiableCredentialJws(vcIdentifier)
}
