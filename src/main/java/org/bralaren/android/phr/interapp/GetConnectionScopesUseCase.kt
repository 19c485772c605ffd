/*
 * Computes the scopes a connection currently grants from the authorization consents it references.
 */
package org.bralaren.android.phr.interapp

import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.repository.InterappRepository

class GetConnectionScopesUseCase(private val interappRepository: InterappRepository) {
    suspend operator fun invoke(connection: Connection): Set<Scope> =
        interappRepository
            .getAuthorizationConsents(connection.authorizationConsentIdentifiers).let {
                connection.latestConsentScopes(it)
            }
}
