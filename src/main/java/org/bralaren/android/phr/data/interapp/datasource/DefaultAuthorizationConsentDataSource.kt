/*
 * Wraps a consent DAO so its one-shot reads and writes run on an injectable dispatcher instead of
 * the caller's thread. Every suspend method moves its DAO call into withContext(ioDispatcher),
 * suspends the caller until the call finishes, and then hands back the DAO's result. The two
 * observe methods return the DAO's Flow unchanged and apply no dispatcher of their own.
 */
package org.bralaren.android.phr.data.interapp.datasource

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.dao.AuthorizationConsentDao
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.user.User

/**
 * ioDispatcher defaults to Dispatchers.IO, and a caller can pass a different dispatcher instead.
 */
class DefaultAuthorizationConsentDataSource(private val authorizationConsentDao: AuthorizationConsentDao,
                                            private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    AuthorizationConsentDataSource {
    override suspend fun insertConsent(authorizationConsent: AuthorizationConsent) {
        withContext(ioDispatcher){
            authorizationConsentDao.insertConsent(authorizationConsent)
        }
    }

    override fun observeByUser(userId: Identifier<User>): Flow<List<AuthorizationConsent>> {
        return authorizationConsentDao.observeByUser(userId)
    }

    /**
     * This method has no override, so it is not part of AuthorizationConsentDataSource and can
     * only be called through this concrete type.
     */
    suspend fun findByIdentifier(identifier: Identifier<AuthorizationConsent>): AuthorizationConsent? {
        return withContext(ioDispatcher){
            authorizationConsentDao.findByIdentifier(identifier)
        }
    }

    suspend fun deleteByIdentifier(identifier: Identifier<AuthorizationConsent>) {
        withContext(ioDispatcher){
            authorizationConsentDao.deleteByIdentifier(identifier)
        }
    }

    override fun observeByUserAndApp(
        userId: Identifier<User>,
        appId: String
    ): Flow<List<AuthorizationConsent>> {
        return authorizationConsentDao.observeByUserAndApp(userId, appId)
    }

    /**
     * Unlike observeByUserAndApp, this takes appId before userId; the arguments go to the DAO in
     * that same order.
     */
    suspend fun findByAppAndUser(
        appId: String,
        userId: Identifier<User>
    ): List<AuthorizationConsent> {
        return withContext(ioDispatcher) {
            authorizationConsentDao.findByAppAndUser(appId, userId)
        }
    }

    override suspend fun getAppIds(): Set<String> {
        return withContext(ioDispatcher) {
            // toSet removes repeated ids, so a DAO result of a, a, b comes back as the set {a, b}.
            authorizationConsentDao.getAppIds().toSet()
        }
    }

    override suspend fun findByIdentifiers(identifiers: Set<Identifier<AuthorizationConsent>>): List<AuthorizationConsent>{
        return withContext(ioDispatcher) {
            authorizationConsentDao.findByIdentifiers(identifiers)
        }
    }
}
