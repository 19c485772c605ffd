/*
 * Drives onboarding by putting together user, data-group, device-security, clock and connectivity
 * checks behind one ViewModel. The flow type is computed once and cached, and the seamless-consent
 * path reads it to decide whether to prepare an authorization intent in the background.
 * kickOffSeamlessAuthorizationFlowWithFallback later awaits that prepared intent, so
 * generateSeamlessAuthorizationFlowIntentIfNeeded has to run first or the app launch fallback is
 * used. A passcode can be held between screens as a private copy until clearPasscode wipes it.
 */
package org.bralaren.android.phr.onboarding

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.service.ConnectivityState
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.model.ConnectivityFacade
import org.bralaren.android.phr.domain.clocksync.ClockSyncStatusChecker
import org.bralaren.android.phr.interapp.ClientApplicationFetcher
import org.bralaren.android.phr.interapp.ConnectionFetcher
import org.bralaren.android.phr.interapp.GenerateSeamlessConsentFlowIntentUseCase
import org.bralaren.android.phr.interapp.InterappAuthLauncher
import org.bralaren.android.phr.domain.onboarding.CalculateOnboardingFlowTypeUseCase
import org.bralaren.android.phr.domain.onboarding.LaunchContextClearer
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker
import org.bralaren.android.phr.sync.CreateRootReadDataGroupUseCase
import org.bralaren.android.phr.sync.CreateUiReadGroupUseCase
import org.bralaren.android.phr.sync.CreateWriteDataGroupUseCase
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.domain.user.HasPrimaryUserUseCase
import org.bralaren.android.phr.domain.user.UpdateUserUseCase
import org.bralaren.android.phr.onboarding.profile.ProfileInfo
import org.bralaren.android.phr.util.DeviceAuthenticationChecks
import org.bralaren.android.phr.util.CharArraysKt
import timber.log.Timber

class OnboardingViewModel(
    private val hasPrimaryUserUseCase: HasPrimaryUserUseCase,
    private val hasScreenLockUseCase: PasscodeSetChecker,
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
    private val insertUserUseCase: UpdateUserUseCase,
    private val createRootReadDataGroupUseCase: CreateRootReadDataGroupUseCase,
    private val createWriteDataGroupUseCase: CreateWriteDataGroupUseCase,
    private val createUIReadGroupUseCase: CreateUiReadGroupUseCase,
    private val calculateOnboardingFlowTypeUseCase: CalculateOnboardingFlowTypeUseCase,
    private val setUserHasOnboardedFlagUseCase: LaunchContextClearer,
    private val generateSeamlessConsentFlowIntentUseCase: GenerateSeamlessConsentFlowIntentUseCase,
    private val initiateSeamlessAuthorizationFlowIntentUseCase: InterappAuthLauncher,
    private val getConnectionUseCase: ConnectionFetcher,
    private val getClientApplicationUseCase: ClientApplicationFetcher,
    private val doesClockNeedRemoteSyncUseCase: ClockSyncStatusChecker,
    private val getInternetConnectivityStatusUseCase: ConnectivityFacade,
): ViewModel() {

    /**
     * Holds the first result of getOnboardingFlowType so that later calls reuse it instead of
     * recalculating.
     */
    private var onboardingFlowType : OnboardingAction? = null
    /**
     * Is set only when a seamless intent is being generated and stays null otherwise, which makes
     * kickOffSeamlessAuthorizationFlowWithFallback take the fallback path.
     */
    private var seamlessIntentDeferred : Deferred<Intent?>? = null
    private var _passcode: CharArray? = null

    /**
     * Returns the held array itself rather than a copy, so a caller that changes it also changes
     * the stored passcode.
     */
    val passcode: CharArray?
        get() = _passcode

    fun clearPasscode() {
        // Passes the array to CharArraysKt.clear before dropping the reference.
        _passcode?.let { CharArraysKt.clear(it) }
        _passcode = null
    }

    suspend fun createReadGroupForCurrentUser() {
        // Throws when no current user exists, so a user must have been created before this is
        // called.
        val currentUser = getCurrentUserUseCase.getCurrentUser() ?: throw Exception("Should have Current User")
        createUIReadGroupUseCase.createReadGroup(currentUser.identifier)
    }

    suspend fun createRootReadDataGroup() {
        createRootReadDataGroupUseCase.createRootDataGroup()
    }

    /**
     * Any profile field that pii leaves out, or all of them when pii is null, is stored as null,
     * and the current time is recorded as a Date.
     */
    suspend fun createUser(pii: ProfileInfo? = null) {
        val user = User(
            Identifier.createRandom(),
            pii?.givenName,
            pii?.familyName,
            null,
            pii?.dob,
            Date(),
            pii?.gender,
            true,
            true,
        )

        // The write runs on the IO dispatcher, and the launch context is cleared only after the
        // user has been stored.
        withContext(Dispatchers.IO) {
            insertUserUseCase.updateUser(user)
        }

        setUserHasOnboardedFlagUseCase.clear()
    }

    suspend fun createWriteDataGroup() {
        createWriteDataGroupUseCase.createWriteDataGroup()
    }

    fun isDeviceSecured(context: Context) : Boolean = DeviceAuthenticationChecks.isBiometricAvailable(context)

    fun isDeviceLocked(context: Context) : Boolean = DeviceAuthenticationChecks.isBiometricOrCredentialAvailable(context)

    /**
     * Returns early without preparing anything when there is no current user, when the flow is not
     * AppSelected, or when the user already has a connection whose appId matches. For example, if
     * appId is "x" and a connection with appId "x" exists, nothing is prepared.
     */
    suspend fun generateSeamlessAuthorizationFlowIntentIfNeeded(context: Context, oauthRequestId: Long) {
        val currentUser = getCurrentUser() ?: return
        val onboardingFlow = getOnboardingFlowType(context)
        val appId = when (onboardingFlow) {
            is OnboardingAction.AppSelected -> onboardingFlow.appId
            is OnboardingAction.ProviderSelected -> null
            is OnboardingAction.Start -> null
            else -> null
        } ?: return

        // The fetcher receives the continuation and either returns the list directly or suspends
        // and resumes it later.
        val connections = suspendCoroutineUninterceptedOrReturn<List<Connection>> {
            getConnectionUseCase.fetchConnectionsForUser(currentUser.identifier, it)
        }

        for (connection in connections) {
            if (connection.appId == appId) {
                return
            }
        }

        // Runs in viewModelScope, so the intent keeps being generated after this function returns
        // and is awaited later.
        seamlessIntentDeferred = viewModelScope.async {
            generateSeamlessConsentFlowIntentUseCase.invoke(
                context,
                appId,
                oauthRequestId,
            )
        }
    }

    suspend fun getCurrentUser() : User?{
        // Takes only the first emission of the current-user stream and turns an empty optional
        // into null.
        return getCurrentUserUseCase.observeCurrentUser().awaitFirst().orNull()
    }

    suspend fun getOnboardingFlowType(context: Context) : OnboardingAction {
        // Once a flow type is cached, the context passed to later calls is not used.
        onboardingFlowType?.let { return it }

        return calculateOnboardingFlowTypeUseCase(context).also {
            Timber.d("Calculated onboarding flow type: $it")
            onboardingFlowType = it
        }
    }

    fun getOnboardingAvailability(context: Context) : OnboardingStatus? {

        // An UNKNOWN connectivity state counts as connected.
        val hasInternetConnection = when (getInternetConnectivityStatusUseCase.getConnectivityState(context)) {
            ConnectivityState.CONNECTED_TO_INTERNET -> true
            ConnectivityState.DISCONNECTED -> false
            ConnectivityState.UNKNOWN -> {
                // set has internet connection optimistically by default
                true
            }
        }


        // With no internet and a true flag the result is Incomplete, with internet and a true flag
        // it is Complete, and whenever the flag is false the result is null.
        val doesClockNeedRemoteSync = doesClockNeedRemoteSyncUseCase.isClockSynced()
        if (!hasInternetConnection && doesClockNeedRemoteSync) {
            return OnboardingStatus.Incomplete.INSTANCE
        } else if (doesClockNeedRemoteSync) {
            return OnboardingStatus.Complete.INSTANCE
        } else {
            return null
        }
    }

    suspend fun hasPrimaryUser() : Boolean {
        // Reads the primary user once.
        return hasPrimaryUserUseCase.get()
    }

    suspend fun hasScreenLock() : Boolean {
        return suspendCoroutineUninterceptedOrReturn { hasScreenLockUseCase.isPasscodeSet(it) }
    }

    private suspend fun isAppEnabledForSeamlessOnboarding(appId: String) : Boolean {
        // Counts as enabled only if the application is found and its
        // isEnabledForSeamlessOnboarding flag is set.
        val app = suspendCoroutineUninterceptedOrReturn<ClientApplication?> { getClientApplicationUseCase.fetchClientApplication(appId, it) }

        return app != null && app.isEnabledForSeamlessOnboarding
    }

    fun canUseFingerprint(context: Context) : Boolean {
        return DeviceAuthenticationChecks.isDeviceSecure(context)
    }

    suspend fun kickOffSeamlessAuthorizationFlowWithFallback(context: Context, appId: String) {
        // Is null when no deferred was created, or when generation produced no intent.
        val intent = seamlessIntentDeferred?.await()

        if (intent != null && isAppEnabledForSeamlessOnboarding(appId)) {
            initiateSeamlessAuthorizationFlowIntentUseCase.launchAuthorization(context, intent)
        } else {
            // Treats appId as a package name, and if that package has no launch intent, nothing is
            // started.
            context.packageManager.getLaunchIntentForPackage(appId)?.let { intent ->
                ContextCompat.startActivity(context, intent, null)
            }
        }
    }

    fun setPasscode(passcode: CharArray) {
        // Stores a copy, so the caller can clear its own array without affecting the stored
        // passcode.
        this._passcode = passcode.copyOf()
    }
}
