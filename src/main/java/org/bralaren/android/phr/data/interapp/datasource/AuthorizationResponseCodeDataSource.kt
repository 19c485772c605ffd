/*
 * Storage abstraction for authorization response codes: insert a code and read it back by
 * identifier.
 */
package org.bralaren.android.phr.data.interapp.datasource

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode

interface AuthorizationResponseCodeDataSource {
    suspend fun insertCode(code: AuthorizationResponseCode)

    /**
     * Returns null when the identifier is unknown.
     */
    suspend fun findByIdentifier(identifier: Identifier<AuthorizationResponseCode>): AuthorizationResponseCode?
}
