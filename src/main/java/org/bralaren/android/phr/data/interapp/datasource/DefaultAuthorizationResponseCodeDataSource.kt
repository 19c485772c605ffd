/*
 * Wraps the response-code DAO so that every lookup, insert and state change runs on an injectable
 * dispatcher, which is Dispatchers.IO by default. Lookups return only codes that are unexpired and
 * still pending, so callers treat any other code as absent.
 */
package org.bralaren.android.phr.data.interapp.datasource

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.dao.AuthorizationResponseCodeDao
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode

class DefaultAuthorizationResponseCodeDataSource(
    private val authorizationResponseCodeDao: AuthorizationResponseCodeDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): AuthorizationResponseCodeDataSource {
    override suspend fun findByIdentifier(identifier: Identifier<AuthorizationResponseCode>): AuthorizationResponseCode? =
        withContext(ioDispatcher) {
            val responseCode = authorizationResponseCodeDao.findByIdentifier(identifier)
            // A code whose expiration equals the current instant fails the strict comparison and
            // counts as expired. A code that is filtered out returns null, the same as a code that
            // does not exist.
            responseCode?.takeIf { code ->
                // Only hand out codes that haven't expired and are still pending
                Date().compareTo(code.expiration) < 0
                    && code.state == AuthorizationResponseCode.State.pending
            }
        }

    override suspend fun insertCode(code: AuthorizationResponseCode) =
        withContext(ioDispatcher) {
            authorizationResponseCodeDao.insertCode(code)
        }

    /**
     * Moving a code out of the pending state makes findByIdentifier stop returning it.
     */
    suspend fun setState(identifier: Identifier<AuthorizationResponseCode>, state: AuthorizationResponseCode.State) =
        withContext(ioDispatcher) {
            authorizationResponseCodeDao.updateState(identifier, state)
        }
}
