/*
 * Declares the suspending store for SMART auth states, one per provider and user pair. It can
 * create, look up, list, save and delete them, and offers a Flow that follows a pair's
 * connectedDIDShortIdentifier.
 */
package org.bralaren.android.phr.data.dataprovider

import kotlinx.coroutines.flow.Flow

import net.openid.appauth.AuthState

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

interface SMARTDataProviderAuthStateDataSource {
    /**
     * Takes userId before providerId, the reverse of the other methods.
     */
    suspend fun createAuthState(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        patientId: String?,
        authState: AuthState,
        connectedDIDShortIdentifier: String?
    ): SMARTDataProviderAuthState
    suspend fun deleteAuthState(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    )
    suspend fun getAuthState(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): SMARTDataProviderAuthState?
    suspend fun getAuthStates(): List<SMARTDataProviderAuthState>
    /**
     * Unlike the other methods it does not suspend; updates arrive through the returned Flow.
     */
    fun observeConnectedDIDShortIdentifier(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): Flow<String?>

    suspend fun saveAuthState(authState : SMARTDataProviderAuthState)
}
