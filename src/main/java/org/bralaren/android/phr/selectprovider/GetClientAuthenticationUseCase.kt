/*
 * Passes a data provider to the SMART provider repository and returns the AppAuth
 * ClientAuthentication the repository resolves for it, adding no logic of its own.
 */
package org.bralaren.android.phr.selectprovider

import net.openid.appauth.ClientAuthentication
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository

class GetClientAuthenticationUseCase(
    private val dataProviderRepository: SMARTDataProviderRepository,
) {
    suspend fun getClientAuth(dataProvider: DataProvider): ClientAuthentication = dataProviderRepository.getClientAuthentication(dataProvider)
}
