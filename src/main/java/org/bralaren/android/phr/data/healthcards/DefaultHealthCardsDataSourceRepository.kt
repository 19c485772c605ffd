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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.bralaren.android.common.util.LRUCache
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.DefaultDataGroupManagerException
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReader
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReaderFactory
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber

class DefaultHealthCardsDataSourceRepository(
    private val dataGroupManager: DataGroupManager,
    private val dataGroupReaderFactory: DataGroupReaderFactory,
) : HealthCardsDataSourceRepository {
    /**
     * Keys here and in the two caches below are Identifier.toString() values, so identifiers with
     * equal strings share an entry; the reader cache is sized 4 and the item caches 16.
     */
    private val readerCache = LRUCache<String,DataGroupReader>(4)
    private val mutex = Mutex()
    /**
     * Keyed by the credential identifier alone, so the user identifier plays no part in a cache
     * hit.
     */
    private val credentialCache = LRUCache<String, SMARTHealthCardVerifiableCredential>(16)
    private val shlInfoCache = LRUCache<String, SHLCardSummary>(16)

    /* Must be called within `mutex.withLock{...}` */
    private fun getCachedReader(userIdentifier: Identifier<User>) = readerCache[userIdentifier.toString()]

    /* Must be called within `mutex.withLock{...}` */
    private fun cacheReader(userIdentifier: Identifier<User>, dataGroupReader: DataGroupReader) {
        readerCache.put(userIdentifier.toString(), dataGroupReader)
    }

    private fun getCachedCredential(vcIdentifier: Identifier<EncryptedVerifiableCredential>) = credentialCache[vcIdentifier.toString()]

    private fun cacheCredential(vcIdentifier: Identifier<EncryptedVerifiableCredential>, vc: SMARTHealthCardVerifiableCredential) {
        credentialCache.put(vcIdentifier.toString(), vc)
    }

    private fun getCachedSHLInfo(identifier: Identifier<EncryptedSHL>) = shlInfoCache[identifier.toString()]

    private fun cacheSHLInfo(identifier: Identifier<EncryptedSHL>, shlInfo: SHLCardSummary) {
        shlInfoCache.put(identifier.toString(), shlInfo)
    }

    private suspend fun fetchVerifiableCredential(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): SMARTHealthCardVerifiableCredential? {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getVerifiableCredential(vcIdentifier, userIdentifier)
    }

    /**
     * Returns the cached credential when there is one; otherwise it reads through the user's
     * reader and caches only non-null results, so a credential that is not found is looked up
     * again on every call.
     */
    private suspend fun getCachedOrFetchVC(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): SMARTHealthCardVerifiableCredential? {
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
            } catch (identifier: DefaultDataGroupManagerException.NoReadGroupIdentifier) {
                Timber.d("Possible developer error checking User too early")
                throw identifier
            }
        }
    }

    private suspend fun getSHLCardSummary(userIdentifier: Identifier<User>, identifier: Identifier<EncryptedSHL>) : SHLCardSummary? {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getSHLCardSummary(identifier, userIdentifier)
    }

    /**
     * Follows the same pattern as the credential cache: a hit returns at once, and a null summary
     * is never stored, so it is fetched again next time.
     */
    override suspend fun getSHLInfoOrCached(userIdentifier: Identifier<User>, identifier: Identifier<EncryptedSHL>): SHLCardSummary? {
        getCachedSHLInfo(identifier)?.let { return it }
        return getSHLCardSummary(userIdentifier, identifier)?.also {
            cacheSHLInfo(identifier, it)
        }
    }

    override suspend fun flushCache() {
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
    override suspend fun getEncryptedVerifiableCredentials(
        userIdentifier: Identifier<User>,
        vcIdentifiers: Set<Identifier<EncryptedVerifiableCredential>>
    ): List<EncryptedVerifiableCredential> {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getEncryptedVerifiableCredentials(vcIdentifiers, userIdentifier)
    }

    override suspend fun getEncryptedIPSSummaries(
        userIdentifier: Identifier<User>,
        identifiers: Set<Identifier<EncryptedSHL>>
    ): List<EncryptedIPSSummary> {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getEncryptedIPSSummaries(identifiers, userIdentifier)
    }

    override suspend fun getEncryptedVerifiableCredentialsWithTypes(
        userIdentifier: Identifier<User>,
        vcIdentifiers: Set<Identifier<EncryptedVerifiableCredential>>
    ): List<EncryptedVerifiableCredential> {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getEncryptedVerifiableCredentialsWithTypes(vcIdentifiers, userIdentifier)
    }

    override suspend fun getSHLCardSummaryIDsWithTypes(
        userIdentifier: Identifier<User>,
        types: List<Identifier>
    ): List<Identifier> {
        val reader = getDataGroupReader(userIdentifier)
        return reader.getSHLCardSummaryIDsWithTypes(userIdentifier, types)
    }

    override suspend fun getVerifiableCredentialIdsFlow(userIdentifier: Identifier<User>): Map<Identifier, String?> {
        return getDataGroupReader(userIdentifier).getVerifiableCredentialIdsFlow(userIdentifier)
    }

    override suspend fun getEncryptedSHLIdsFlow(userIdentifier: Identifier<User>): Map<Identifier, String?> {
        return getDataGroupReader(userIdentifier).getEncryptedSHLIdsFlow(userIdentifier)
    }

    /**
     * Goes through the credential cache, so repeated requests for the same identifier are served
     * from memory until they are evicted or flushed.
     */
    override suspend fun getVerifiableCredential(userIdentifier: Identifier<User>, vcIdentifier: Identifier<EncryptedVerifiableCredential>): SMARTHealthCardVerifiableCredential? {
        return getCachedOrFetchVC(userIdentifier, vcIdentifier)
    }
}
