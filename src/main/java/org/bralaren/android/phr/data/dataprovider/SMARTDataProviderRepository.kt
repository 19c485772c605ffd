package org.bralaren.android.phr.data.dataprovider

import java.util.Date
import kotlinx.coroutines.m3.b
import net.openid.appauth.d
import net.openid.appauth.g
import net.openid.appauth.k
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * Auth state is looked up, fetched and deleted by the pair of provider id and user id.
 */
interface SMARTDataProviderRepository {

    fun observeDataProviders(): b<List<DataProvider>>

    fun observeDataProvider(providerId: Identifier<DataProvider>): b<DataProvider?>

    suspend fun getDataProvider(providerId: Identifier<DataProvider>): DataProvider?
    
    suspend fun getAllDataProviders(): List<DataProvider>

    fun getOAuthCallbackUri(provider: DataProvider): String

    /**
     * May return null, unlike the data source's getOAuthURIs, which returns a value or throws.
     */
    suspend fun getOAuthURIs(provider: DataProvider): SMARTDataProviderOAuthURIs?

    suspend fun getSupportedRecordTypes(provider: DataProvider): List<FHIRRecordType>

    suspend fun getAllAuthStates(): List<SMARTDataProviderAuthState>

    suspend fun createAuthState(userId: Identifier<User>, providerId: Identifier<DataProvider>, oauthIdentifier: String, authState: d, connectedDIDShortIdentifier: String): SMARTDataProviderAuthState

    suspend fun updateAuthState(authState: SMARTDataProviderAuthState)

    /**
     * Nullable, so callers must handle a provider and user pair with no stored state.
     */
    suspend fun getAuthState(providerId: Identifier<DataProvider>, userId: Identifier<User>): SMARTDataProviderAuthState?

    suspend fun getAuthorizationRequest(providerId: Identifier<DataProvider>, userId: Identifier<User>): g?

    suspend fun getServiceConfiguration(provider: DataProvider): k

    fun observeAccessToken(providerId: Identifier<DataProvider>, userId: Identifier<User>): b<String?>

    /**
     * Not suspending, so it can be called outside a coroutine. Both response and error are
     * nullable.
     */
    fun handleAuthorizationResult(response: g?, error: Exception?, providerId: Identifier<DataProvider>, userId: Identifier<User>)

    /**
     * Returns provider ids only; expiringBy is the cutoff date.
     */
    suspend fun getExpiringProviderIds(expiringBy: Date): List<Identifier<DataProvider>>

    suspend fun deleteAuthState(providerId: Identifier<DataProvider>, userId: Identifier<User>)

    fun reportError(ex: Exception)

    fun isAuthorized(provider: DataProvider): Boolean

}
