/*
 * Storage abstraction for authorization consents: batch lookup by identifiers, Flows per user or
 * per user and app, the set of known app ids, and insertion.
 */
package org.bralaren.android.phr.data.interapp.datasource

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.user.User

interface AuthorizationConsentDataSource {
    /**
     * Identifiers with no stored consent are left out of the result.
     */
    suspend fun findByIdentifiers(ids: Set<Identifier<AuthorizationConsent>>): List<AuthorizationConsent>

    fun observeByUser(userId: Identifier<User>): Flow<List<AuthorizationConsent>>

    fun observeByUserAndApp(userId: Identifier<User>, appId: String): Flow<List<AuthorizationConsent>>

    /**
     * Returns a Set, so no app id appears twice.
     */
    suspend fun getAppIds(): Set<String>

    suspend fun insertConsent(consent: AuthorizationConsent)

}
