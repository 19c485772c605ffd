/*
 * Acts as the repository for SMART data providers, sites and their authorization state, delegating
 * storage to local, remote, configuration and auth-state data sources and to a site DAO. OAuth
 * URIs are cached in memory per provider identifier and fetched from configuration only on a cache
 * miss. Authorization callbacks reach waiting coroutines through two RxJava observables:
 * subscribing runs each `Observable.create` block, which stores its emitter in a `lateinit` field.
 * `handleAuthorizationResult` and `reportError` push into those emitters, while
 * `getAuthorizationResponse` subscribes and suspends until the first error or a response for the
 * requested provider and user arrives.
 */
package org.bralaren.android.phr.data.dataprovider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.awaitFirst
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.ClientAuthentication
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.ClientSecretPost
import org.bralaren.android.common.supportserviceclients.appattestationservice.DataProviderClientSecret
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.util.Optional
import timber.log.Timber

class DefaultSMARTDataProviderRepository(
    private val dataProviderLocalDataSource: DataProviderLocalDataSource,
    private val dataProviderRemoteDataSource: DataProviderRemoteDataSource,
    private val dataProviderConfigurationDataSource: SMARTDataProviderConfigurationDataSource,
    private val authStateDataSource: SMARTDataProviderAuthStateDataSource,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val siteDao: SiteDao,
): SMARTDataProviderRepository {


    /**
     * Holds only non-null URIs, and the whole map is replaced on each update rather than mutated
     * in place.
     */
    private var oauthURIsByProvider: Map<Identifier<DataProvider>, SMARTDataProviderOAuthURIs> =
        emptyMap()

    /**
     * Pairs a response with its provider and user, so waiters can pick out the response meant for
     * them.
     */
    data class AuthorizationResponseContainer(
        val providerId: Identifier<DataProvider>,
        val userId: Identifier<User>,
        val resp: AuthorizationResponse
    )

    /**
     * Assigned only when a subscription to `exceptionFlowable` runs its create block, and
     * overwritten on each later subscription, so events go to the most recent subscriber. Emitting
     * before any subscription throws `UninitializedPropertyAccessException`.
     */
    private lateinit var authorizationExceptionFlowableEmitter: ObservableEmitter<Exception>
    private lateinit var authorizationResponseFlowableEmitter: ObservableEmitter<AuthorizationResponseContainer>
    private val exceptionFlowable: Observable<Exception> = Observable.create {
        authorizationExceptionFlowableEmitter = it
    }
    private val authorizationResponseFlowable: Observable<AuthorizationResponseContainer> = Observable.create {
        authorizationResponseFlowableEmitter = it
    }

    /**
     * A null lookup result is never cached, because an empty `Optional` removes the entry, so a
     * provider without URIs is fetched again on every call.
     */
    override suspend fun getOAuthURIs(provider: DataProvider): SMARTDataProviderOAuthURIs? {
        val cachedOAuthURIs = getCachedOAuthURIs(provider)
        if (cachedOAuthURIs != null) {
            return cachedOAuthURIs
        }

        val oauthURIs = dataProviderConfigurationDataSource.getOAuthURIs(provider)
        cacheOAuthURIs(provider, Optional.Companion.fromNullable(oauthURIs))

        return oauthURIs
    }

    override suspend fun getCapabilities(provider: DataProvider): List<String> =
        dataProviderConfigurationDataSource.getCapabilities(provider)

    /**
     * Keeps the provider type's supported record types whose resource type name appears among the
     * scopes. For example, supported [Observation, Condition] with scopes ["Observation"] yields
     * [Observation].
     */
    override suspend fun getSupportedFHIRRecordTypes(provider: DataProvider): List<FHIRRecordType> {
        return try {
            val scopesList = dataProviderConfigurationDataSource.getScopes(provider)
            // Null scopes throw here, and the catch below handles that the same way as a failed
            // fetch.
            val scopesSet = scopesList!!.toSet()

            provider.providerType.supportedFHIRRecordTypes.toList().filter {
                scopesSet.contains(it.resourceType.name)
            }
        } catch (ex: Throwable) {
            Timber.e(ex)
            // Providers with a known conformance deviation fall back to all record types of their type
            if (conformanceDeviationManager?.isDeviationPresent(provider) ?: false) {
                provider.providerType.supportedFHIRRecordTypes.toList()
            } else {
                // Rethrows the error when there is no manager or no deviation, so callers still
                // see the failure.
                throw ex
            }
        }
    }

    fun getCachedOAuthURIs(provider: DataProvider): SMARTDataProviderOAuthURIs? {
        return oauthURIsByProvider[provider.identifier]
    }

    /**
     * An empty `Optional` evicts the provider's entry, while a present value adds it or replaces
     * it.
     */
    fun cacheOAuthURIs(provider: DataProvider, oauthURIs: Optional<SMARTDataProviderOAuthURIs>) {
        val oauthURIsUnwrapped = oauthURIs.orNull()

        oauthURIsByProvider = when (oauthURIsUnwrapped) {
            null -> {
                oauthURIsByProvider.minus(provider.identifier)
            }
            else -> {
                oauthURIsByProvider.plus(provider.identifier to oauthURIsUnwrapped)
            }
        }
    }

    override suspend fun getAuthState(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): SMARTDataProviderAuthState? {
        return authStateDataSource.getAuthState(providerId, userId)
    }

    /**
     * A missing conformance manager means no provider counts as authorized.
     */
    override fun isAuthorized(provider: DataProvider): Boolean {
        return conformanceDeviationManager?.isAuthorized(provider) ?: false
    }

    override fun observeAccessToken(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): Flow<String?> {
        // The flow emits the stored connected DID short identifier for the provider and user pair.
        return authStateDataSource.observeConnectedDIDShortIdentifier(providerId, userId)
    }

    override suspend fun getAllAuthStates(): List<SMARTDataProviderAuthState> {
        return authStateDataSource.getAuthStates()
    }

    override fun getOAuthCallbackUri(provider: DataProvider): String {
        return dataProviderConfigurationDataSource.getConfigurationUrl(provider)
    }

    override suspend fun getClientAuthentication(provider: DataProvider): ClientAuthentication {
        val clientSecret = getClientSecret(provider)
        // ClientSecretPost is used only when the manager exists and returns true. A null manager
        // falls back to ClientSecretBasic.
        return if (conformanceDeviationManager?.usesClientSecretPost(provider) == true) {
            ClientSecretPost(clientSecret.client_secret)
        } else {
            ClientSecretBasic(clientSecret.client_secret)
        }
    }

    /**
     * A null secret from the remote source becomes `NotFound`, with the provider identifier as
     * text.
     */
    override suspend fun getClientSecret(provider: DataProvider): DataProviderClientSecret =
        dataProviderRemoteDataSource.fetchClientSecret(provider.identifier)
            ?: throw DataProviderException.NotFound(provider.identifier.toString())

    /**
     * Inserts the fetched providers locally before returning their identifiers, so callers can
     * read them back at once, and passes a null `since` through unchanged.
     */
    override suspend fun syncDataProviders(since: Date?): List<Identifier<DataProvider>> {
        val updatedProviders = dataProviderRemoteDataSource.fetchProvidersSince(since)
        dataProviderLocalDataSource.insertAll(updatedProviders)
        return updatedProviders.map { it.identifier }
    }

    override suspend fun importDataProviders(providers: List<DataProvider>) {
        dataProviderLocalDataSource.insertAll(providers)
    }

    /**
     * Loads the full site list on each call, then filters and pages it in memory.
     */
    override suspend fun searchSites(query: String, siteListFilter: SiteListFilter?, position: Int, pageSize: Int): List<SiteListEntry> =
        dataProviderRemoteDataSource.fetchSites().filter { site ->
            (listOfNotNull(site.topLine, site.middleLine, site.bottomLine) + site.searchMetadata).any { it.contains(query, ignoreCase = true) } &&
                (siteListFilter == null || site.providers.any {
                    // The `MHEALTH` filter needs a valid non-SMART provider, while any other
                    // filter needs a valid SMART provider.
                    it.isValidProviderType && it.isSMARTProvider == (siteListFilter != SiteListFilter.MHEALTH)
                })
        }.drop((position - 1) * pageSize).take(pageSize)

    override suspend fun getSitesByInvitationCode(invitationCode: String): List<SiteListEntry> {
        val providerIds = dataProviderRemoteDataSource.fetchInvitedProviderIds(invitationCode)
        // Provider identifiers are compared as strings against the invited IDs.
        return dataProviderRemoteDataSource.fetchSites().filter { site -> site.providers.any { it.identifier.toString() in providerIds } }
    }

    override suspend fun saveSite(site: SiteListEntry) {
        dataProviderLocalDataSource.insertAll(site.providers)
        // Providers are stored before the site, and the DAO write runs on the IO dispatcher.
        withContext(Dispatchers.IO) { siteDao.insertSites(listOf(site.toSite())) }
    }

    override fun observeSite(siteId: Identifier<Site>): Flow<Site?> = siteDao.observeSite(siteId)

    override fun reportError(ex: Exception) {
        // Broadcasts to whoever is waiting in `getAuthorizationResponse`, ending that wait with
        // this error whatever provider or user it concerns.
        authorizationExceptionFlowableEmitter.onNext(ex)
    }

    override fun observeDataProviders(): Flow<List<DataProvider>> {
        return dataProviderLocalDataSource.observeAll().map {
            // Only SMART providers are emitted, matching `getAllDataProviders`.
            it.filter { dp -> dp.isSMARTProvider }
        }
    }

    override fun handleAuthorizationResult(
        response: AuthorizationResponse?,
        exception: Exception?,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ) {
        // A non-null response wins even when an exception is also passed. A null response with no
        // exception becomes `UnhandledError`.
        when (response) {
            null -> {
                val authorizationException = exception ?: DataProviderException.UnhandledError("Unknown Authorization Exception")
                authorizationExceptionFlowableEmitter.onNext(authorizationException)
            } else -> {
                authorizationResponseFlowableEmitter.onNext(
                    AuthorizationResponseContainer(
                        providerId,
                        userId,
                        response
                    )
                )
            }
        }

    }

    override suspend fun createAuthState(
        ownerIdentifier: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        patientIdentifier: String?,
        authState: AuthState,
        connectedDIDShortIdentifier: String?,
    ): SMARTDataProviderAuthState {
        return authStateDataSource.createAuthState(
            ownerIdentifier,
            dataProviderIdentifier,
            patientIdentifier,
            authState,
            connectedDIDShortIdentifier
        )
    }

    override suspend fun updateAuthState(authState: SMARTDataProviderAuthState) {
        authStateDataSource.saveAuthState(authState)
    }

    override suspend fun deleteAuthState(
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>
    ) {
        authStateDataSource.deleteAuthState(dataProviderIdentifier, userIdentifier)
    }

    override fun observeDataProvider(providerId: Identifier<DataProvider>): Flow<DataProvider?> {
        return dataProviderLocalDataSource.observeByIdentifier(providerId)
    }

    /**
     * Returns the provider whether or not it is a SMART provider.
     */
    override suspend fun getDataProvider(identifier: Identifier<DataProvider>): DataProvider? {
        return dataProviderLocalDataSource.findByIdentifier(identifier)
    }


    override suspend fun getAllDataProviders(): List<DataProvider> {
        return dataProviderLocalDataSource.findAll().filter {
            it.isSMARTProvider
        }
    }

    override suspend fun getAuthorizationResponse(
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>
    ): AuthorizationResponse {

        // Only responses for this exact provider and user pair end the wait.
        val sameIdentity: (AuthorizationResponseContainer) -> Boolean = {
            (it.providerId == dataProviderIdentifier && it.userId == userIdentifier)

        }

        val filteredFlowable = authorizationResponseFlowable.filter(sameIdentity)

        // Whichever comes first wins: an authorization error or the matching response
        val response = Observable.merge(listOf<Observable<out Any>>(
            exceptionFlowable,
            filteredFlowable
        )).awaitFirst()

        // An exception item is thrown to the caller, a container yields its response, and any
        // other type becomes `UnhandledError`.
        when(response) {
            is Exception -> throw response
            is AuthorizationResponseContainer -> return response.resp
            else -> throw DataProviderException.UnhandledError("Invalid flowable response")
        }



    }
}
