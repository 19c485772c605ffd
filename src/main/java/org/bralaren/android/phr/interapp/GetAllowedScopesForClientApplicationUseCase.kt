/*
 * Resolves the set of scopes a client application may use by delegating to the interapp
 * repository, starting either from an application id or from an already loaded application, and
 * converts single permission scopes.
 */
package org.bralaren.android.phr.interapp

import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScope
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.repository.InterappRepository

class GetAllowedScopesForClientApplicationUseCase(private val interappRepository: InterappRepository) {
    @Throws(InterappException.UnknownDataType::class)
    fun toScope(appPermissionScope: PermissionScope): Scope =
        interappRepository.toScope(appPermissionScope)

    /**
     * The application is looked up by id first, and a null lookup throws UnknownApplication
     * instead of returning an empty set.
     */
    suspend fun invoke(clientApplicationId: String): Set<Scope> =
        interappRepository.getClientApplication(clientApplicationId)
            ?.let { interappRepository.getScopes(it) }
            ?: throw InterappException.UnknownApplication(clientApplicationId)

    fun getScopes(clientApplication: ClientApplication): Set<Scope> =
        interappRepository.getScopes(clientApplication)
}
