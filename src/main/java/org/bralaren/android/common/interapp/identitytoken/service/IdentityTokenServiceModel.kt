/*
 * Gives the service layer this app's own identity token by calling GetMyIdentityTokenUseCase, with
 * no extra processing.
 */
package org.bralaren.android.common.interapp.identitytoken.service

import org.bralaren.android.common.interapp.identitytoken.domain.GetMyIdentityTokenUseCase
import org.bralaren.android.common.service.ServiceModel

class IdentityTokenServiceModel(
    private val getMyIdentityTokenUseCase: GetMyIdentityTokenUseCase
) : ServiceModel() {
    suspend fun getMyIdentityToken(): String {
        return getMyIdentityTokenUseCase()
    }
}
