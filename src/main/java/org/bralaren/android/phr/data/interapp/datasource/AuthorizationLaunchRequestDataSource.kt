/*
 * Storage abstraction for authorization launch requests: insert a request, read it by identifier,
 * and change its state.
 */
package org.bralaren.android.phr.data.interapp.datasource

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest

interface AuthorizationLaunchRequestDataSource {
    /**
     * Returns null when no request has the identifier.
     */
    suspend fun findByIdentifier(identifier: Identifier<AuthorizationLaunchRequest>): AuthorizationLaunchRequest?

    suspend fun updateState(identifier: Identifier<AuthorizationLaunchRequest>, state: AuthorizationLaunchRequest.State): Int

    /**
     * Callers create each request here once and later change it through updateState.
     */
    suspend fun insertRequest(request: AuthorizationLaunchRequest)
}
