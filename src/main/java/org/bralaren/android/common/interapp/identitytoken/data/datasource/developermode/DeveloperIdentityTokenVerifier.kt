/*
 * Developer-mode IdentityTokenVerifier whose verify returns without reading the token, so every
 * token string passes without an exception.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource.developermode

import org.bralaren.android.common.interapp.identitytoken.data.datasource.IdentityTokenVerifier

class DeveloperIdentityTokenVerifier : IdentityTokenVerifier {
    override suspend fun verify(identityToken: String) {
        // no-op
    }
}
