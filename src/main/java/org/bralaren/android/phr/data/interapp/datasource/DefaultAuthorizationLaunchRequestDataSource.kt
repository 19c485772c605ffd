/*
 * Wraps a launch-request DAO for inserting requests, looking them up by identifier and changing
 * their state. Each method suspends the caller while its DAO call runs inside withContext on
 * ioDispatcher, which defaults to Dispatchers.IO. Results come back unchanged.
 */
package org.bralaren.android.phr.data.interapp.datasource

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.dao.AuthorizationLaunchRequestDao
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest

class DefaultAuthorizationLaunchRequestDataSource(private val authorizationLaunchRequestDao: AuthorizationLaunchRequestDao,
                                                  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    AuthorizationLaunchRequestDataSource {
    override suspend fun insertRequest(request: AuthorizationLaunchRequest) {
        withContext(ioDispatcher){
            authorizationLaunchRequestDao.insertRequest(request)
        }
    }

    /**
     * A null from the DAO passes straight through, so callers must handle an identifier that
     * matches nothing.
     */
    override suspend fun findByIdentifier(identifier: Identifier<AuthorizationLaunchRequest>): AuthorizationLaunchRequest? {
        return withContext(ioDispatcher){
            authorizationLaunchRequestDao.findByIdentifier(identifier)
        }
    }

    /**
     * The Int from the DAO's updateState is returned as is, without being checked here.
     */
    override suspend fun updateState(
        identifier: Identifier<AuthorizationLaunchRequest>,
        state: AuthorizationLaunchRequest.State
    ): Int {
        return withContext(ioDispatcher){
            authorizationLaunchRequestDao.updateState(identifier, state)
        }
    }
}
