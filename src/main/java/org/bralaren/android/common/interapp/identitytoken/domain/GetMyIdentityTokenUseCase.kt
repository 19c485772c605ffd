/*
 * Passes straight through to the repository for this app's own identity token and returns the raw
 * JWT string unchanged.
 */
package org.bralaren.android.common.interapp.identitytoken.domain

import org.bralaren.android.common.interapp.identitytoken.data.repository.IdentityTokenRepository

class GetMyIdentityTokenUseCase(private val identityTokenRepository: IdentityTokenRepository) {
    suspend operator fun invoke(): String {
        return identityTokenRepository.getMyIdentityToken()
    }
}
