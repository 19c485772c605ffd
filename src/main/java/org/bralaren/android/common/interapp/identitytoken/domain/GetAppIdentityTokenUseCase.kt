/*
 * Fetches another app's identity token as a raw JWT string through the repository, which may
 * return a cached copy. The use case then converts that string into an IdentityToken with
 * IdentityToken.fromJwt.
 */
package org.bralaren.android.common.interapp.identitytoken.domain

import android.content.Context
import org.bralaren.android.common.interapp.identitytoken.data.models.IdentityToken
import org.bralaren.android.common.interapp.identitytoken.data.repository.IdentityTokenRepository

class GetAppIdentityTokenUseCase(private val identityTokenRepository: IdentityTokenRepository) {
    suspend operator fun invoke(
        context: Context,
        appId: String
    ): IdentityToken {
        return IdentityToken.fromJwt(identityTokenRepository.getAppIdentityToken(context, appId))
    }
}
