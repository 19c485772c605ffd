/*
 * Runs the authorization screen that another app opens through a VIEW intent. start parses the
 * intent and launches a background job that loads the launch request, checks that the redirect URI
 * can be opened, marks the request used and builds the consent model. transitionFromLanding waits
 * for that job, then picks an error, idle or consent state. generateResponseIntent turns the
 * user's choice into a redirect intent carrying status, token and code challenge. The shared
 * fields (error, launchRequest, authorizationData, consentLiveData) link these steps, so calls
 * must go start, then transitionFromLanding, then generateResponseIntent.
 */
package org.bralaren.android.phr.ui.authorization

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.AuthorizationError
import org.bralaren.android.common.interapp.AuthorizationRedirectUriKeys
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.common.util.DefaultCryptoProvider
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.domain.resource.ResourceSystemNames
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.interapp.AuthorizationConsentCreator
import org.bralaren.android.phr.interapp.AuthorizationRequestFetcher
import org.bralaren.android.phr.interapp.AuthorizationStateUpdater
import org.bralaren.android.phr.interapp.ClientApplicationFetcher
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase
import org.bralaren.android.phr.interapp.ConnectionFetcher
import org.bralaren.android.phr.interapp.DataSharingModeProvider
import org.bralaren.android.phr.interapp.GenerateAuthorizationResponseCodeTokenUseCase
import org.bralaren.android.phr.interapp.GetAllowedScopesForClientApplicationUseCase
import org.bralaren.android.phr.interapp.InterappActiveChecker
import org.bralaren.android.phr.interapp.InterappResetter
import org.bralaren.android.phr.interapp.SaveClientAppInterfaceElementsUseCase
import org.bralaren.android.phr.model.AppAttestationChecker
import org.bralaren.android.phr.model.RootDetectionChecker
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker
import org.bralaren.android.phr.screenlock.usecase.ScreenLockLocker
import org.bralaren.android.phr.screenlock.usecase.ScreenLockStatusChecker
import org.bralaren.android.phr.sync.UpsertReadDataGroupUseCase

/**
 * Every collaborator is injected through the constructor; only cryptoProvider has a default, so
 * tests can swap in any of them.
 */
class AuthorizationViewModel(private val hasScreenLockUseCase: PasscodeSetChecker,
                             private val checkForUpdatesUseCase: AppAttestationChecker,
                             private val lockUseCase: ScreenLockLocker,
                             private val getAuthorizationLaunchRequestUseCase: AuthorizationRequestFetcher,
                             private val getCurrentUserUseCase: GetCurrentUserUseCase,
                             private val setAuthorizationLaunchRequestStateUseCase: AuthorizationStateUpdater,
                             private val generateAuthorizationResponseCodeTokenUseCase: GenerateAuthorizationResponseCodeTokenUseCase,
                             private val generateUserCanceledAuthorizationConsent: AuthorizationConsentCreator,
                             private val getDataSharingModeUseCase: DataSharingModeProvider,
                             private val upsertReadDataGroupUseCase: UpsertReadDataGroupUseCase,
                             private val getConnectionUseCase: ConnectionFetcher,
                             private val getClientApplicationUseCase: ClientApplicationFetcher,
                             private val checkForRootedDeviceUseCase: RootDetectionChecker,
                             private val saveClientAppInterfaceElementsUseCase: SaveClientAppInterfaceElementsUseCase,
                             private val closeConnectionUseCase: ConnectionCloseUseCase,
                             private val getAllowedScopesForClientApplicationUseCase: GetAllowedScopesForClientApplicationUseCase,
                             private val checkIsLockedUseCase: ScreenLockStatusChecker,
                             private val isSeamlessAuthorizationFlowInProgressUseCase: InterappActiveChecker,
                             private val setSeamlessAuthorizationFlowAsFinishedUseCase: InterappResetter,
                             private val cryptoProvider: CryptoProvider = DefaultCryptoProvider()
                             ) : ViewModel() {

    // Screen states; Error carries a message and an optional intent back to the caller's redirect
    // URI, which is null when no launch request was loaded.
    sealed class ViewState() {
        object Idle : ViewState()
        class Error(val message: String, val intent: Intent?) : ViewState()
        object Landing : ViewState()
        object Consent : ViewState()
    }

    // Read by transitionFromLanding's assertion; it changes only through setState, so it always
    // matches the newest value posted to stateLiveData.
    var state: ViewState? = null
        private set

    // Null when the intent failed to parse; transitionFromLanding then skips the join and goes
    // straight to its error branch.
    private var loadJob: Job? = null

    // Cleared at every start and set only after a successful fetch; buildErrorIntent returns null
    // while it is unset.
    private var launchRequest: AuthorizationLaunchRequest? = null

    // If set, it runs on each onDismiss call, before the state returns to Idle.
    private var pendingAction: (() -> Unit)? = null

    // Flag to indicate that we arrived in this view model via seamless authorization
    // We use this flag in order to skip the authorization dialog
    private var isSeamlessFlow = false

    // Emits (previous, new) pairs so observers can react to the transition itself; the first pair
    // has a null previous state.
    val stateLiveData = MutableLiveData<Pair<ViewState?, ViewState>>()

    // state changes at once, but postValue delivers to observers later on the main thread, so
    // posts made close together may be merged and only the newest pair seen.
    private fun setState(newState: ViewState) {
        val oldState = state
        state = newState
        stateLiveData.postValue(Pair(oldState, newState))
    }

    private fun setIdleState() {
        setState(ViewState.Idle)
    }

    private fun setErrorState(message: String, intent: Intent?) {
        setState(ViewState.Error(message, intent))
    }

    private fun setLandingState() {
        setState(ViewState.Landing)
    }

    private fun setConsentState() {
        setState(ViewState.Consent)
    }

    // Consent data passed to the consent dialog
    val consentLiveData = MutableLiveData<AuthorizationConsentDataModel>()

    // Values parsed from the launching intent; the authorization identifier and source are echoed
    // as extras on the response intent.
    private var authorizationData: AuthorizationData? = null
    // Starts as BadRequest and is set to null only when loading fully succeeds, so no consent or
    // response is produced before then.
    private var error: InterappException? = InterappException.BadRequest()


    @VisibleForTesting
    private fun parseAuthorizationData(intent: Intent?): AuthorizationData? {
        if (intent == null) return null
        val uri = intent.data
        val token = uri?.getQueryParameter("token")
        val clientAppId = intent.getStringExtra("EXTRA_APP_ID")
        val authorizationIdentifier = intent.getStringExtra("AUTHORIZATION_IDENTIFIER")
        val authorizationSource = intent.getStringExtra("AUTHORIZATION_LAUNCH_SOURCE")
        if (intent.action != Intent.ACTION_VIEW || token == null || clientAppId == null || authorizationIdentifier == null || authorizationSource == null) {
            return null
        }
        return AuthorizationData(token, clientAppId, authorizationIdentifier, authorizationSource)
    }

    // Resets per-request state, parses the intent and starts loading in the background, then shows
    // Landing at once without waiting for the load.
    fun start(context: Context, intent: Intent?) {
        // Check if we are running in the seamless authorization flow
        // If we are, then we will skip the dialog screen for reauth
        isSeamlessFlow = isSeamlessAuthorizationFlowInProgressUseCase.isInterappActive()
        // Resetting the flag right after reading it means the seamless path applies to this start
        // call only.
        setSeamlessAuthorizationFlowAsFinishedUseCase.resetInterapp()
        launchRequest = null
        authorizationData = parseAuthorizationData(intent)
        val authorizationData = this.authorizationData
        // A bad intent records BadRequest and leaves no job, so transitionFromLanding shows the
        // error straight away.
        if (authorizationData == null) {
            error = InterappException.BadRequest()
            loadJob = null
        } else {
            // Every early return leaves error non-null, which transitionFromLanding reports after
            // joining this job.
            loadJob = viewModelScope.launch(Dispatchers.IO) {
                // Setup
                val currentUser = getCurrentUserUseCase.getCurrentUser()
                if (currentUser == null) {
                    error = InterappException.BadRequest()
                    return@launch
                }
                // The fetcher gets the coroutine's continuation; any exception becomes null
                // through runCatching and is then reported as BadRequest.
                val authorizationLaunchRequest = runCatching { suspendCoroutineUninterceptedOrReturn<AuthorizationLaunchRequest?> { getAuthorizationLaunchRequestUseCase.fetchAuthorizationRequest(authorizationData.token, authorizationData.clientAppId, it) } }.getOrNull()
                if (authorizationLaunchRequest == null) {
                    error = InterappException.BadRequest()
                    return@launch
                }
                // Stored before the checks that follow, so buildErrorIntent can still reach the
                // caller's redirect URI if a later step fails.
                launchRequest = authorizationLaunchRequest
                val redirectUri = authorizationLaunchRequest.redirectUri
                // Verify that we can find an application that can handle the target URI
                // If we can't, we won't be able to apply the authorization to the request
                val canResolveUri = canResolveUri(context, redirectUri)
                if (!canResolveUri) {
                    error = InterappException.BadRequest()
                    return@launch
                }
                // Mark the request as used
                suspendCoroutineUninterceptedOrReturn<Unit> { setAuthorizationLaunchRequestStateUseCase.updateAuthorizationState(authorizationLaunchRequest, AuthorizationLaunchRequest.State.used, it) }
                // Figure out the data sharing mode
                val dataSharingMode = suspendCoroutineUninterceptedOrReturn<DataSharingMode> { getDataSharingModeUseCase.readDataSharingMode(it) }
                // A request may name an earlier connection; it is loaded so an approval can
                // replace it.
                val existingConnectionId = authorizationLaunchRequest.connectionId
                val existingConnection = if (existingConnectionId != null) {
                    suspendCoroutineUninterceptedOrReturn<Connection?> { getConnectionUseCase.fetchConnection(existingConnectionId, it) }
                } else null
                // Client app interface elements are saved in every data sharing mode, including
                // the ones rejected just below.
                saveClientAppInterfaceElementsUseCase.saveElements(context, authorizationLaunchRequest.appId)
                // Only STANDARD_MODE and DEVELOPER_MODE go on to consent; the other three modes
                // end the load with DataSharingDisabled.
                val clientAppWithAllowedScopesAndDisplayTitles: ClientAppWithAllowedScopesAndDisplayTitles? = when (dataSharingMode) {
                    DataSharingMode.DISABLED, DataSharingMode.ADVANCED_MODE, DataSharingMode.JAILBROKEN_MODE -> {
                        error = InterappException.DataSharingDisabled()
                        return@launch
                    }
                    DataSharingMode.STANDARD_MODE -> {
                        val clientApplication = suspendCoroutineUninterceptedOrReturn<ClientApplication?> { getClientApplicationUseCase.fetchClientApplication(authorizationLaunchRequest.appId, it) }
                        // An app id with no known client application is rejected with the message
                        // "Unknown application".
                        if (clientApplication == null) {
                            error = InterappException.BadRequest("Unknown application")
                            return@launch
                        }
                        // Each permission scope paired with its display title
                        val scopesWithDisplayTitles = clientApplication.permissionScopes.map { Pair(getAllowedScopesForClientApplicationUseCase.toScope(it), it.display_name) }
                        // For example, two permission scopes mapping to the same scope give one
                        // entry in allowedScopes, and toMap keeps the last display title for it.
                        val allowedScopes = scopesWithDisplayTitles.map { it.first }.toSet()
                        val displayTitles = scopesWithDisplayTitles.toMap()
                        ClientAppWithAllowedScopesAndDisplayTitles(clientApplication, allowedScopes, displayTitles)
                    }
                    // In developer mode the client application is not looked up, so the consent
                    // model gets null for it.
                    DataSharingMode.DEVELOPER_MODE -> null // We don't need to worry about checking the client application
                }
                // Prepare the UI model
                val consent = AuthorizationConsentDataModel(authorizationLaunchRequest, existingConnection, authorizationLaunchRequest.requestedScope.scopes, dataSharingMode, currentUser, clientAppWithAllowedScopesAndDisplayTitles)
                // Posted before error is cleared; both happen before the job ends, so a caller
                // that joined the job sees both.
                consentLiveData.postValue(consent)
                error = null
            }
        }
        setLandingState()
    }


    // Asks the package manager for activities matching a VIEW intent on the URI; one or more
    // matches gives true.
    private fun canResolveUri(context: Context, uri: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)
        return resolveInfoList.size > 0
    }

    private fun isDeviceRooted(context: Context): Boolean {
        return checkForRootedDeviceUseCase.isDeviceRooted(context)
    }

    // True when the attestation checker reports the app as not attested; this produces the
    // update-required error.
    private fun isUpdateRequired(context: Context): Boolean {
        return checkForUpdatesUseCase.isNotAttested(context)
    }

    // Hands the continuation to the callback-style passcode checker and returns its answer.
    suspend fun hasScreenLock(): Boolean {
        return suspendCoroutineUninterceptedOrReturn { hasScreenLockUseCase.isPasscodeSet(it) }
    }

    fun isScreenLocked(): Boolean {
        return checkIsLockedUseCase.isScreenLockEnabled()
    }

    fun lockScreen() {
        lockUseCase.lockScreen()
    }

    // Runs on the main thread and waits for the load job, then checks in order: rooted device,
    // attestation, load error, seamless session, screen lock.
    suspend fun transitionFromLanding(context: Context) {
        withContext(Dispatchers.Main) {
            assert(state is ViewState.Landing)
            loadJob?.join()
            // Copied after join so it holds the final result of the background load.
            val error = this@AuthorizationViewModel.error
            // The device and attestation checks come before the load error, so on a rooted device
            // the rooted message wins even when loading also failed.
            if (isDeviceRooted(context)) {
                setErrorState(context.getString(R.string.device_rooted_error), buildErrorIntent(AuthorizationError.DEVICE_ROOTED))
            } else if (isUpdateRequired(context)) {
                setErrorState(context.getString(R.string.google_play_services_update_required_error), buildErrorIntent(AuthorizationError.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED))
            } else if (error != null) {
                val errorDescription = context.getString(R.string.authorization_exception_occurred)
                // Only ClientApplicationValidationFailed keeps its own code; every other load
                // failure is reported to the caller as BAD_REQUEST.
                val authError = if (error is InterappException.ClientApplicationValidationFailed) {
                    AuthorizationError.CLIENT_APPLICATION_VALIDATION_FAILED
                } else AuthorizationError.BAD_REQUEST

                setErrorState(errorDescription, buildErrorIntent(authError))
            } else if (this@AuthorizationViewModel.isSeamlessFlow && !isScreenLocked() && hasScreenLock()) {
                // If we arrive here, then we are using the seamless auth flow and the user has an active session.
                // This means that we can proceed without displaying the consent dialog
                // Hide the authorization ui behind the MainActivity view hierarchy so that it can consume the intent
                setIdleState()
            } else if (hasScreenLock()) {
                // The normal path: with a passcode set, the consent dialog is shown.
                setConsentState()
            } else {
                // Reached only when no passcode is set; the exception goes to whoever called this
                // suspend function.
                throw Exception("We should always have a screen lock at this point")
            }

        }
    }

    // Returns null while a load error exists or before a consent model has been posted. Otherwise
    // it builds a VIEW intent to the redirect URI whose query depends on whether the user allowed
    // access.
    suspend fun generateResponseIntent(allowed: Boolean): Intent? {
        if (error != null) {
            return null
        }
        val consent = consentLiveData.value ?: return null
        // The status name goes into the redirect URI, so the caller can tell approval from
        // cancellation.
        val status = if (allowed) UserAuthorizationResponse.consented else UserAuthorizationResponse.canceled
        val authorizationLaunchRequest = consent.authRequest
        // Cancelling records a consent and returns only the code challenge and status, with no
        // token.
        val uri = if (!allowed) {
            suspendCoroutineUninterceptedOrReturn<AuthorizationConsent> { generateUserCanceledAuthorizationConsent.createAuthorizationConsent(authorizationLaunchRequest,
                    consent.user.identifier,
                    authorizationLaunchRequest.requestedScope,
                    consent.dataSharingMode,
                    authorizationLaunchRequest.clientApplicationValidation,
                    AuthorizationConsent.Initiator.application, it) }
            Uri.parse(authorizationLaunchRequest.redirectUri).buildUpon()
                    .appendQueryParameter(AuthorizationRedirectUriKeys.CODE_CHALLENGE.paramKey, authorizationLaunchRequest.codeChallenge)
                    .appendQueryParameter(AuthorizationRedirectUriKeys.STATUS.paramKey, status.name)
                    .build()
        } else {
            // Only modes that passed loading are accepted; the other three throw.
            when (consent.dataSharingMode) {
                DataSharingMode.STANDARD_MODE, DataSharingMode.DEVELOPER_MODE -> {}
                DataSharingMode.DISABLED, DataSharingMode.ADVANCED_MODE, DataSharingMode.JAILBROKEN_MODE ->
                    throw Exception("Unsupported data sharing mode")
            }
            val scopes = authorizationLaunchRequest.requestedScope.scopes
            // The keyset handle bytes come with the launch request and are turned into the key
            // used for the read data group.
            val key = cryptoProvider.readKeysetHandleNoSecret(authorizationLaunchRequest.readDataGroupKeysetHandleBytes)
            // Delete the old connection, if any..
            consent.existingConnection?.identifier?.let { oldConnectionId ->
                closeConnectionUseCase.deleteConnection(oldConnectionId)
            }
            // Create a read data group for this request
            val readDataGroupId = upsertReadDataGroupUseCase(consent.user.identifier, consent.existingConnection?.readDataGroupIdentifier, key, scopes, ReadDataGroup.State.pending)
            // The token ties the user, the new read data group and the granted scope together; it
            // is sent back as the TOKEN query parameter.
            val token = generateAuthorizationResponseCodeTokenUseCase(authorizationLaunchRequest,
                    consent.user.identifier,
                    readDataGroupId,
                    status,
                    authorizationLaunchRequest.requestedScope,
                    consent.dataSharingMode,
                    authorizationLaunchRequest.clientApplicationValidation,
                    AuthorizationConsent.Initiator.application)
            Uri.parse(authorizationLaunchRequest.redirectUri).buildUpon()
                    .appendQueryParameter(AuthorizationRedirectUriKeys.STATUS.paramKey, status.name)
                    .appendQueryParameter(AuthorizationRedirectUriKeys.TOKEN.paramKey, token)
                    .appendQueryParameter(AuthorizationRedirectUriKeys.CODE_CHALLENGE.paramKey, authorizationLaunchRequest.codeChallenge)
                    .build()
        }
        // Open the redirect intent
        val data = Intent(Intent.ACTION_VIEW, uri)
        // Both extras are null when start was given an intent that failed to parse.
        data.putExtra("AUTHORIZATION_IDENTIFIER", authorizationData?.authorizationIdentifier)
        data.putExtra("AUTHORIZATION_LAUNCH_SOURCE", authorizationData?.authorizationSource)
        return data
    }

    // Delegates to the shared localizer for resource system names.
    fun getSystemDisplayName(context: Context, system: String): String {
        return ResourceSystemNames.INSTANCE.localizeSystem(context, system)
    }

    // Returns null when no launch request was loaded, which is the case for any failure before the
    // fetch.
    private fun buildErrorIntent(authError: AuthorizationError): Intent? {
        val authorizationLaunchRequest = launchRequest ?: return null
        val paramKey = AuthorizationRedirectUriKeys.ERROR.paramKey
        val paramValue = authError.name
        val uri = Uri.parse(authorizationLaunchRequest.redirectUri).buildUpon().appendQueryParameter(AuthorizationRedirectUriKeys.CODE_CHALLENGE.paramKey, authorizationLaunchRequest.codeChallenge).appendQueryParameter(paramKey, paramValue).build()
        return Intent(Intent.ACTION_VIEW, uri)
    }

    // Runs any pending action before the state is set to Idle.
    fun onDismiss() {
        pendingAction?.invoke()
        setIdleState()
    }

    // Returns the screen to the landing state; it does not reload the request.
    fun showLanding() {
        setLandingState()
    }
}
