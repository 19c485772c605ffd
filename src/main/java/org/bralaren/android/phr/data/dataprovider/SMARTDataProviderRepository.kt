package org.bralaren.android.phr.data.dataprovider

import java.util.Date
import kotlinx.coroutines.flow.Flow
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.ClientAuthentication
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.supportserviceclients.appattestationservice.DataProviderClientSecret
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * Auth state is looked up, fetched and deleted by the pair of provider id and user id.
 */
interface SMARTDataProviderRepository {

    fun observeDataProviders(): Flow<List<DataProvider>>

    fun observeDataProvider(providerId: Identifier<DataProvider>): Flow<DataProvider?>

    suspend fun getDataProvider(providerId: Identifier<DataProvider>): DataProvider?
    
    suspend fun getAllDataProviders(): List<DataProvider>

    fun getOAuthCallbackUri(provider: DataProvider): String

    /**
     * May return null, unlike the data source's getOAuthURIs, which returns a value or throws.
     */
    suspend fun getOAuthURIs(provider: DataProvider): SMARTDataProviderOAuthURIs?

    suspend fun getSupportedFHIRRecordTypes(provider: DataProvider): List<FHIRRecordType>

    suspend fun getCapabilities(provider: DataProvider): List<String>

    suspend fun getAllAuthStates(): List<SMARTDataProviderAuthState>

    suspend fun createAuthState(userId: Identifier<User>, providerId: Identifier<DataProvider>, patientId: String?, authState: AuthState, connectedDIDShortIdentifier: String?): SMARTDataProviderAuthState

    suspend fun updateAuthState(authState: SMARTDataProviderAuthState)

    /**
     * Nullable, so callers must handle a provider and user pair with no stored state.
     */
    suspend fun getAuthState(providerId: Identifier<DataProvider>, userId: Identifier<User>): SMARTDataProviderAuthState?

    suspend fun getAuthorizationResponse(providerId: Identifier<DataProvider>, userId: Identifier<User>): AuthorizationResponse?

    suspend fun getClientAuthentication(provider: DataProvider): ClientAuthentication

    /**
     * The provider's client id and secret as the support service hands them out.
     */
    suspend fun getClientSecret(provider: DataProvider): DataProviderClientSecret

    fun observeAccessToken(providerId: Identifier<DataProvider>, userId: Identifier<User>): Flow<String?>

    /**
     * Not suspending, so it can be called outside a coroutine. Both response and error are
     * nullable.
     */
    fun handleAuthorizationResult(response: AuthorizationResponse?, error: Exception?, providerId: Identifier<DataProvider>, userId: Identifier<User>)

    /**
     * Stores the providers changed since the given date and returns their ids only.
     */
    suspend fun syncDataProviders(since: Date?): List<Identifier<DataProvider>>

    /** Stores providers that did not come from the directory (test data sources), replacing any of the same identifier. */
    suspend fun importDataProviders(providers: List<DataProvider>)

    /**
     * One page (1-based [position], [pageSize] sites) of the directory's sites whose lines or search
     * terms hold [query], each with a provider of the [siteListFilter]'s kind (any kind when null).
     */
    suspend fun searchSites(query: String, siteListFilter: SiteListFilter?, position: Int, pageSize: Int): List<SiteListEntry>

    /** The directory's sites with a provider that [invitationCode] lets the user connect to. */
    suspend fun getSitesByInvitationCode(invitationCode: String): List<SiteListEntry>

    /** Keeps a site the user picked from the directory, with its providers. */
    suspend fun saveSite(site: SiteListEntry)

    fun observeSite(siteId: Identifier<Site>): Flow<Site?>

    suspend fun deleteAuthState(providerId: Identifier<DataProvider>, userId: Identifier<User>)

    fun reportError(ex: Exception)

    fun isAuthorized(provider: DataProvider): Boolean

}
