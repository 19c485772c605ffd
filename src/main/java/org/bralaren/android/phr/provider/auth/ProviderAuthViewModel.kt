/*
 * Drives the sign-in of one user to one health data provider and caches the patient data that the
 * sign-in unlocks. `start` loads the user and provider and builds an authorization request,
 * retrying with a growing delay when building fails. `performAuthorizationRequest` then revokes
 * any earlier grant, opens the provider's page, waits for the redirect, exchanges the code for
 * tokens, saves the state twice and fetches patient resources. The result is logged as needing
 * verification until `userVerifiedProviderAuth` logs it as active. `canAuthorize` is true only
 * when a request exists and no sign-in is running.
 */
package org.bralaren.android.phr.provider.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.selectprovider.AuthServiceConfigFetcher
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory
import org.bralaren.android.phr.selectprovider.AuthStateSaver
import org.bralaren.android.phr.selectprovider.AuthorizationServiceProvider
import org.bralaren.android.phr.selectprovider.CreateSmartAuthRequestUseCase
import org.bralaren.android.phr.selectprovider.DataProviderFetcher
import org.bralaren.android.phr.selectprovider.GetClientAuthenticationUseCase
import org.bralaren.android.phr.selectprovider.PatientIdExtractor
import org.bralaren.android.phr.selectprovider.ProviderAuthLogger
import org.bralaren.android.phr.selectprovider.ProviderAuthRevoker
import org.bralaren.android.phr.selectprovider.SmartAuthStateFetcher
import org.bralaren.android.phr.selectprovider.SmartAuthStateLoader
import org.bralaren.android.phr.sync.FetchPatientResourceUseCase
import org.bralaren.android.phr.domain.user.GetUserByIdUseCase
import org.bralaren.android.phr.util.performTokenExchange
import timber.log.Timber

class ProviderAuthViewModel(
    private val getUserUseCase: GetUserByIdUseCase,
    private val getDataProviderUseCase: DataProviderFetcher,
    private val createSMARTAuthorizationRequestUseCase: CreateSmartAuthRequestUseCase,
    private val createSMARTAuthorizationStateUseCase: SmartAuthStateFetcher,
    private val clearSMARTAuthorizationStateUseCase: ProviderAuthRevoker,
    private val getSMARTAuthorizationResponseUseCase: AuthServiceConfigFetcher,
    private val getSMARTAuthorizationServiceUseCase: AuthorizationServiceProvider,
    private val fetchPatientResourceUseCase: FetchPatientResourceUseCase,
    private val getSMARTAuthorizationStateUseCase: SmartAuthStateLoader,
    private val createProviderAuthLogUseCase: ProviderAuthLogger,
    private val updateSMARTAuthorizationStateAuthStateUseCase: AuthStateSaver,
    private val getSMARTPatientIDUseCase: PatientIdExtractor,
    private val getClientAuthenticationUseCase: GetClientAuthenticationUseCase,
    private val createAuthStateHolderUseCase: AuthStateHolderFactory
) : ViewModel() {

    companion object {
        private val tag by lazy { ProviderAuthViewModel::class.java.simpleName }
    }

    /**
     * Set on the main thread inside `start` by direct assignment. Other methods read it back to
     * learn which user the current request belongs to.
     */
    val currentUser = MutableLiveData<User?>(null)
    val currentProvider = MutableLiveData<DataProvider?>(null)
    /**
     * Derived state, written only by `updateCanAuthorize`. Do not set it directly, or it will
     * drift from `authInProgress` and `authorizationRequest`.
     */
    val canAuthorize = MutableLiveData(false)
    /**
     * Cleared to null when a request is built successfully. Set by the exception handler in
     * `start`, by failed request creation, and by auth errors while fetching resources.
     */
    val authError = MutableLiveData<Throwable?>(null)
    /**
     * Cache of fetched patient data per (user, provider) pair. Every read and write goes through
     * `synchronized` on this map, because it is touched from both IO and main coroutines.
     */
    val patientResources =
        HashMap<Pair<Identifier<User>, Identifier<DataProvider>>, PatientResourceValues>()

    private var authorizationRequest: AuthorizationRequest? = null
    /**
     * Counts retries only up to 3, so the delay in `retry` stops growing at 8 seconds.
     */
    var retryCount = 0
    /**
     * Guards against two sign-ins running at once. Change it only through `setAuthInProgress` so
     * that `canAuthorize` is recomputed.
     */
    private var authInProgress = false

    private fun setAuthInProgress(value: Boolean) {
        this.authInProgress = value
        this.updateCanAuthorize()
    }

    fun setAuthorizationRequest(value: AuthorizationRequest?) {
        this.authorizationRequest = value
        this.updateCanAuthorize()
    }

    fun start(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ) {
        // Any exception thrown in this block, including the "No such user" and "No such provider"
        // ones, ends the launch and is posted to `authError` instead of crashing.
        viewModelScope.launch(CoroutineExceptionHandler { _, t -> authError.postValue(t) }) {
            val user = getUserUseCase.getUserById(userId)
            if (user == null) {
                throw Exception("No such user")
            }

            this@ProviderAuthViewModel.currentUser.value = user

            // Bridges the callback-style fetch into this coroutine. A null result stops the flow
            // before any request is built.
            val dataProvider = suspendCoroutineUninterceptedOrReturn<DataProvider?> { getDataProviderUseCase.fetchDataProvider(providerId, it) }
            if (dataProvider == null) {
                throw Exception("No such provider")
            }

            this@ProviderAuthViewModel.currentProvider.value = dataProvider
            // Runs only after `currentProvider` is set, because `createAuthorizationRequest`
            // returns without doing anything when the provider is null.
            this@ProviderAuthViewModel.createAuthorizationRequest()
        }
    }

    fun retry() {
        viewModelScope.launch {
            // Exponential backoff before trying to create the request again
            val delayFactor = 1 shl this@ProviderAuthViewModel.retryCount
            delay(delayFactor * 1000L)
            if (this@ProviderAuthViewModel.retryCount <= 2) {
                this@ProviderAuthViewModel.retryCount = this@ProviderAuthViewModel.retryCount + 1
            }
            // On failure, `createAuthorizationRequest` calls `retry` again. Retries therefore
            // continue at 8-second intervals until a request is built.
            this@ProviderAuthViewModel.createAuthorizationRequest()
        }
    }

    fun updateCanAuthorize() {
        // `postValue` lets this run from any thread. For example, with no sign-in running and a
        // request present, this posts true.
        this.canAuthorize.postValue(!this.authInProgress && authorizationRequest != null)
    }

    suspend fun userVerifiedProviderAuth(
        userId: Identifier<User>,
        dataProviderId: Identifier<DataProvider>
    ) {
        // Nothing is logged when no stored auth state exists for this provider and user. Otherwise
        // the status moves from needsVerification to active.
        suspendCoroutineUninterceptedOrReturn<SMARTDataProviderAuthState?> { getSMARTAuthorizationStateUseCase.fetchSmartAuthState(dataProviderId, userId, it) }?.let { authState ->
            suspendCoroutineUninterceptedOrReturn<Unit> { createProviderAuthLogUseCase.logAuthSuccess(
                userId,
                dataProviderId,
                DataProviderAuthStatus.active,
                it
            ) }
        }
    }

    suspend fun clearCurrentAuthRequest() {
        val user = currentUser.value
        val provider = currentProvider.value

        if (user != null && provider != null) {
            // Revokes the stored grant only when both user and provider are known. The request is
            // then cleared in every case, which also turns `canAuthorize` false.
            suspendCoroutineUninterceptedOrReturn<Unit> { clearSMARTAuthorizationStateUseCase.revokeAuth(provider.identifier, user.identifier, it) }
        }

        setAuthorizationRequest(null)
    }

    internal suspend fun createAuthorizationRequest() {
        withContext(viewModelScope.coroutineContext) {
            // Skips silently when no provider is loaded yet, for example if this is called before
            // `start` has finished.
            val provider = currentProvider.value ?: return@withContext
            try {
                val request = createSMARTAuthorizationRequestUseCase.createAuthorizationRequest(provider)
                setAuthorizationRequest(request)
                authError.value = null
            } catch (t: Throwable) {
                authError.value = t
                // The error stays visible in `authError` until a later attempt succeeds and clears
                // it.
                this@ProviderAuthViewModel.retry()
            }
        }
    }

    /**
     * Returns null when nothing is cached for this exact pair.
     */
    fun getPatientResourceValues(userId: Identifier<User>, providerId: Identifier<DataProvider>) =
        synchronized(patientResources) { patientResources[Pair(userId, providerId)] }

    suspend fun getDataProvider(providerId: Identifier<DataProvider>): DataProvider? =
        suspendCoroutineUninterceptedOrReturn<DataProvider?> { getDataProviderUseCase.fetchDataProvider(providerId, it) }

    suspend fun fetchPatientResource(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): PatientResourceValues? = withContext(Dispatchers.IO) {
        // A cached value wins, and no network call is made. `performAuthorizationRequest` removes
        // the entry so that a new sign-in fetches again.
        val cachedValues = getPatientResourceValues(userId, providerId)

        if (cachedValues != null) {
            return@withContext cachedValues
        }

        val authState = suspendCoroutineUninterceptedOrReturn<SMARTDataProviderAuthState?> { getSMARTAuthorizationStateUseCase.fetchSmartAuthState(providerId, userId, it) }
            ?: return@withContext null
        val patientId = authState.patientId ?: return@withContext null
        val provider = getDataProvider(providerId)
            ?: throw Exception("No provider found for ID")
        val authHolder = createAuthStateHolderUseCase.createAuthStateHolder(authState.authState, patientId)

        try {
            val newValues = fetchPatientResourceUseCase.fetchPatientResource(provider, authHolder)
            synchronized(patientResources) { patientResources[Pair(userId, provider.identifier)] = newValues }
            newValues
        } catch (ae: AuthException) {
            authError.postValue(ae)
            null
        }
    }

    suspend fun performAuthorizationRequest(context: Context): Boolean {
        // A second call while a sign-in is running returns false. It does not queue.
        if (this@ProviderAuthViewModel.authInProgress) {
            return false
        }

        // The LiveData values are read on the view model's own context, whatever thread the caller
        // is on.
        val user = withContext(viewModelScope.coroutineContext) { currentUser.value } ?: return false
        val provider = withContext(viewModelScope.coroutineContext) { currentProvider.value } ?: return false
        val request = this.authorizationRequest ?: return false
        var authService: AuthorizationService? = null

        setAuthInProgress(true)
        // Drops cached data for this pair so that readers do not see values from the earlier grant
        // while the new one is pending.
        synchronized(patientResources) { patientResources.remove(Pair(user.identifier, provider.identifier)) }
        val userId = user.identifier
        val providerId = provider.identifier

        try {
            // Fail early if no installed app can open the authorization endpoint
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = request.configuration.authorizationEndpoint
            val packageManager = context.packageManager
            // If no activity resolves a VIEW intent for the endpoint, the flow stops before any
            // stored state is revoked.
            if (packageManager.queryIntentActivities(intent, 0).isEmpty()) {
                throw AuthException.RedirectException(
                    "Invalid authorization URI: ${request.configuration.authorizationEndpoint}"
                )
            }

            withContext(Dispatchers.IO) {
                // The earlier grant is revoked before a new auth state record is created. A
                // failure after this point leaves the pair signed out.
                suspendCoroutineUninterceptedOrReturn<Unit> { clearSMARTAuthorizationStateUseCase.revokeAuth(providerId, userId, it) }

                // Start auth activity
                val service = getSMARTAuthorizationServiceUseCase.createAuthorizationService(context, provider)
                authService = service
                val authState = AuthState(request.configuration)
                val smartAuthState =
                    suspendCoroutineUninterceptedOrReturn<SMARTDataProviderAuthState> { createSMARTAuthorizationStateUseCase.fetchAuthState(userId, providerId, null, authState, null, it) }

                val completeIntent =
                    ProviderAuthRedirectReceiverIntentService.createSuccessIntent(context, providerId, userId)
                val cancelIntent =
                    ProviderAuthRedirectReceiverIntentService.createFailureIntent(context, providerId, userId)

                // The browser launch runs on the main thread as a child of this `withContext`
                // block. The block does not finish until it completes.
                launch(Dispatchers.Main) {
                    service.performAuthorizationRequest(
                        request,
                        PendingIntent.getService(context, 0, completeIntent, 0),
                        PendingIntent.getService(context, 0, cancelIntent, 0)
                    )
                }

                // Suspends until the redirect handler supplies the authorization response for this
                // provider and user. The pending intents above carry the same ids.
                val authResponse =
                    suspendCoroutineUninterceptedOrReturn<AuthorizationResponse> { getSMARTAuthorizationResponseUseCase.fetchAuthServiceConfiguration(providerId, userId, it) }

                authState.update(authResponse, null)
                // Saves the state holding the authorization response before the token exchange, so
                // a failed exchange still leaves it stored.
                suspendCoroutineUninterceptedOrReturn<Unit> { updateSMARTAuthorizationStateAuthStateUseCase.saveAuthState(smartAuthState.copy(authState = authState), it) }

                val tokenRequest = authResponse.createTokenExchangeRequest()
                val response = service.performTokenExchange(
                    tokenRequest,
                    provider,
                    getClientAuthenticationUseCase::getClientAuth
                )
                service.dispose()

                // A token response without a patient id fails the whole sign-in with a
                // TokenException. The catch block below then logs it and clears the request.
                val patientId =
                    getSMARTPatientIDUseCase.extractPatientId(response)
                        ?: throw AuthException.TokenException("No patient launch context in token response")

                authState.update(response, null)
                // The second save adds the tokens and the patient id. `fetchPatientResource` later
                // needs both of them.
                suspendCoroutineUninterceptedOrReturn<Unit> { updateSMARTAuthorizationStateAuthStateUseCase.saveAuthState(
                    smartAuthState.copy(authState = authState, patientId = patientId), it
                ) }
                val authHolder = createAuthStateHolderUseCase.createAuthStateHolder(authState, patientId)
                val newValues = fetchPatientResourceUseCase.fetchPatientResource(provider, authHolder)
                synchronized(patientResources) { patientResources[Pair(userId, providerId)] = newValues }
                // Logged as needsVerification, not active. `userVerifiedProviderAuth` performs the
                // later step to active.
                suspendCoroutineUninterceptedOrReturn<Unit> { createProviderAuthLogUseCase.logAuthSuccess(
                    userId,
                    providerId,
                    DataProviderAuthStatus.needsVerification,
                    it
                ) }
            }

            setAuthInProgress(false)
            // A used request is cleared so `canAuthorize` turns false. `start` or
            // `createAuthorizationRequest` must build a new one before signing in again.
            setAuthorizationRequest(null)

            return true
        } catch (t: Throwable) {
            Timber.e(t, "Exception during auth")
            // Every failure, including a missing browser, is logged as needsAuth, using the
            // exception's message when it has one.
            suspendCoroutineUninterceptedOrReturn<Unit> { createProviderAuthLogUseCase.logAuthFailure(
                userId,
                providerId,
                DataProviderAuthStatus.needsAuth,
                t.localizedMessage ?: "Unknown failure",
                it
            ) }
            // Revokes the stored state and clears the request, so a retry needs a new request.
            clearCurrentAuthRequest()
            authService?.dispose()
            setAuthInProgress(false)
            // The exception is rethrown after cleanup, so callers of this method must handle it.
            throw t
        }
    }

    /**
     * Checks whether both disclaimer fields are set for this provider
     */
    fun isProviderConfigured(provider: DataProvider): Boolean {
        return provider.disclaimerTitle != null && provider.disclaimerText != null
    }
}
