/*
 * Runs the main screen's state machine: it moves between landing, locked, onboarding, dashboard
 * and failed states, and it publishes each move as a (previous, new) pair on a LiveData. The
 * constructor starts the remote config fetch, clears the launch context, starts the syncs, and
 * watches remote config for a forced update. The activity then calls transitionFromLanding,
 * transitionFromLocked and transitionFromOnboarding in turn, and saveCurrentState and
 * lockAndFlushCache as it goes to the background. Alongside this, it keeps a lazily built profile
 * channel pair and a replaceable navigation request channel, and closes both in onCleared.
 */
package org.bralaren.android.phr

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.awaitFirstOrNull
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.launchcontext.LaunchContext
import org.bralaren.android.phr.data.remoteconfig.RemoteConfig
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao
import org.bralaren.android.phr.data.user.PrivacyPolicyConsent
import org.bralaren.android.phr.model.AppAttestationChecker
import org.bralaren.android.phr.model.ChannelPairWithLiveData
import org.bralaren.android.phr.model.ProviderSyncCoordinator
import org.bralaren.android.phr.model.ResetDataUseCase
import org.bralaren.android.phr.model.RootDetectionChecker
import org.bralaren.android.phr.model.SyncCoordinator
import org.bralaren.android.phr.selectprovider.ProviderSearchFactory
import org.bralaren.android.phr.sync.FhirRecordsCleaner
import org.bralaren.android.phr.domain.clocksync.ClockSyncStatusChecker
import org.bralaren.android.phr.domain.clocksync.ClockSyncTimeFetcher
import org.bralaren.android.phr.launchcontext.LaunchContextClearer
import org.bralaren.android.phr.interapp.InterappActiveChecker
import org.bralaren.android.phr.interapp.InterappResetter
import org.bralaren.android.phr.launchcontextui.LaunchContextSetter
import org.bralaren.android.phr.mainactivity.GetMainActivityInfoUseCase
import org.bralaren.android.phr.mainactivity.MainActivityEvent
import org.bralaren.android.phr.mainactivity.MainActivityInfo
import org.bralaren.android.phr.notifications.NotificationStarter
import org.bralaren.android.phr.domain.remoteconfig.CheckForCommonHealthNeedsUpdateUseCase
import org.bralaren.android.phr.domain.remoteconfig.RemoteConfigSource
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker
import org.bralaren.android.phr.screenlock.usecase.ScreenLockLocker
import org.bralaren.android.phr.domain.user.ObserveCurrentUserUseCase
import org.bralaren.android.phr.ui.SealedRow
import org.bralaren.android.phr.widget.MessageDialog.MessageDialogBuilder
import timber.log.Timber
import java.util.Date
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class MainActivityViewModel(
    private val getPrimaryUserUseCase: ObserveCurrentUserUseCase,
    private val hasScreenLockUseCase: PasscodeSetChecker,
    hasAuthenticatedUseCase: ProviderSearchFactory,
    private val resetDataUseCase: ResetDataUseCase,
    private val startManagersUseCase: SyncCoordinator,
    private val stopManagersUseCase: ProviderSyncCoordinator,
    private val checkForUpdatesUseCase: AppAttestationChecker,
    private val lockUseCase: ScreenLockLocker,
    private val flushCacheUseCase: FhirRecordsCleaner,
    private val checkForRootedDeviceUseCase: RootDetectionChecker,
    private val getMainActivityInfoUseCase: GetMainActivityInfoUseCase,
    private val checkForCommonHealthNeedsUpdateUseCase: CheckForCommonHealthNeedsUpdateUseCase,
    private val syncRemoteConfigUseCase: RemoteConfigSource,
    private val clearAllNotificationsUseCase: NotificationStarter,
    private val saveInstallReferrerDetailsIfNeededUseCase: LaunchContextClearer,
    private val setLaunchContextUseCase: LaunchContextSetter,
    private val isSeamlessAuthorizationFlowInProgressUseCase: InterappActiveChecker,
    private val setSeamlessAuthorizationFlowAsFinishedUseCase: InterappResetter,
    private val doesClockNeedRemoteSyncUseCase: ClockSyncStatusChecker,
    private val syncWithRemoteClockUseCase: ClockSyncTimeFetcher,
    private val privacyPolicyConsentDao: PrivacyPolicyConsentDao
): ViewModel() {
    /**
     * FailedWithCodeState carries a string resource id for the error to show. It is a plain class,
     * so two instances are never equal, unlike the singleton objects.
     */
    sealed class ScreenState {
        object LandingState: ScreenState()
        object OnboardingState: ScreenState()
        object LockedState : ScreenState()
        object DashboardState : ScreenState()
        object FailedState: ScreenState()
        class FailedWithCodeState(val errorCode: Int): ScreenState()
    }
    /**
     * This is null until ensureProfileLoaded builds it, and onCleared sets it back to null.
     */
    private var profileHolder: ChannelPairWithLiveData<MainActivityEvent, MainActivityInfo>? = null
    var currentState: ScreenState = ScreenState.LandingState
        private set
    /**
     * saveCurrentState sets this value, and transitionFromLocked reads it once and clears it, so
     * an unlock can resume onboarding.
     */
    private var lastState: ScreenState? = null
    /**
     * This makes transitionFromLocked start the read syncs at most once for the life of this
     * ViewModel.
     */
    private var lockChecked = false
    private var navigationRequestChannel: Channel<SealedRow>? = null
    lateinit var navigationRequestFlow: Flow<SealedRow>
    private var stateListener: ((ScreenState) -> Unit)? = null
    /** Set on unlock when the user has not consented to the privacy policy: onboarding then asks for it. */
    var privacyPolicyConsentRequired = false
        private set

    /**
     * Each value pairs the state being left with the state being entered. postValue delivers it on
     * the main thread, and when several posts land before delivery, only the last is seen.
     */
    private val stateLiveData: MutableLiveData<Pair<ScreenState, ScreenState>> = MutableLiveData<Pair<ScreenState, ScreenState>>()

    fun getStateLiveData() = stateLiveData
    /**
     * Init blocks run in order, after the property initializers above them. viewModelScope runs on
     * the immediate main dispatcher, so this launch can post Landing while the object is still
     * being built, which is why stateLiveData must already be set.
     */
    init {
        viewModelScope.launch {
            showLandingState(currentState)
            // suspendCoroutineUninterceptedOrReturn hands the coroutine's continuation to a
            // continuation-style call and returns what that call returns: either a ready value or
            // the suspended marker. The fetched config is dropped here, because the observer in
            // the third init block handles config updates.
            suspendCoroutineUninterceptedOrReturn<RemoteConfig> { syncRemoteConfigUseCase.fetchRemoteConfig(it) }
        }
    }

    init {
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { saveInstallReferrerDetailsIfNeededUseCase.clearLaunchContext(it) }
        }
    }

    init {
        viewModelScope.launch {
            // Every config emitted for the life of the scope is checked, so a forced update can
            // replace whatever state is current.
            syncRemoteConfigUseCase.observeRemoteConfig().collect({
                handleRemoteConfigSynced(it)
            })
        }

        // This call is made directly in the constructor, not inside a coroutine.
        startManagersUseCase.runAllSyncs()
    }

    private fun buildLaunchContext(context: Context, uri: Uri) : LaunchContext {
        val builder = LaunchContext.Builder()
        Timber.d("convertIntentDataToLaunchContext handling $uri")
        // A null scheme falls through to the else branch.
        when (uri.scheme) {
            "content", "file" -> {
                if (uri.toString().endsWith(".fhir-backed-vc")) {
                    builder.setFhirBackedVCFile(uri)
                }
            }
            else -> {
                if (uri.toString().startsWith(context.getString(R.string.main_activity_uri))) {
                    val providerId = uri.getQueryParameter("provider_id")
                    if (providerId != null) {
                        // If the identifier fails to parse, only a warning is logged, and the
                        // context is still built without a provider.
                        try {
                            builder.setProviderIdentifier(
                                Identifier.parse(providerId)
                            )
                        } catch (e: Throwable) {
                            Timber.w(e)
                        }
                    }
                }
            }
        }
        return builder.build()
    }

    private fun createProfileHolder() : ChannelPairWithLiveData<MainActivityEvent, MainActivityInfo> {
        // Responses are turned into LiveData, which collects only while it has active observers.
        // Requests go out on the pair's request channel.
        val channelPair = getMainActivityInfoUseCase(viewModelScope)
        return ChannelPairWithLiveData(
            channelPair,
            channelPair.responseChannel.receiveAsFlow().asLiveData()
        )
    }

    private fun showDashboardState(currentState: ScreenState) {
        this.currentState = ScreenState.DashboardState
        stateLiveData.postValue(Pair(currentState, this.currentState))
    }

    private fun showFailedStateWithCode(currentState: ScreenState, @StringRes errorCode: Int) {
        val state = ScreenState.FailedWithCodeState(errorCode)
        this.currentState = state
        stateLiveData.postValue(Pair(currentState, this.currentState))
    }

    private fun showLandingState(currentState: ScreenState) {
        this.currentState = ScreenState.LandingState
        stateLiveData.postValue(Pair(currentState, this.currentState))
    }

    private fun goToLockedState(currentState: ScreenState) {
        this.currentState = ScreenState.LockedState
        stateLiveData.postValue(Pair(currentState, ScreenState.LockedState))
    }

    private fun showFailedState(currentState: ScreenState) {
        this.currentState = ScreenState.FailedState
        stateLiveData.postValue(Pair(currentState, this.currentState))
    }

    /**
     * Reads the outgoing state before overwriting it, so the posted pair holds both the old and
     * the new value.
     */
    private fun setState(state: ScreenState) {
        val currentState = this.currentState
        this.currentState = state
        stateLiveData.postValue(Pair(currentState, state))
    }

    fun refetchProfileImage() {
        viewModelScope.launch {
            // Nothing is sent until the LiveData holds at least one info value, because the
            // request needs the user's identifier from it.
            profileHolder?.liveData?.value?.let { info ->
                val user = info.user
                profileHolder?.channelPair?.requestChannel?.send(
                    MainActivityEvent.RefetchProfileImage(user.identifier)
                )
            }
        }
    }

    suspend fun resetData() {
        // Runs the provider syncs first, then suspends until resetData resumes the continuation.
        stopManagersUseCase.runProviderSyncs()
        suspendCoroutineUninterceptedOrReturn<Unit> { resetDataUseCase.resetData(it) }
    }

    fun isSeamlessAuthorizationDone(): Boolean {
        var interappActive = isSeamlessAuthorizationFlowInProgressUseCase.isInterappActive()
        return !interappActive
    }

    suspend fun reloadState() {
        reloadLanding()
    }

    fun ensureProfileLoaded() {
        if (profileHolder == null) {
            profileHolder = createProfileHolder()
        }
    }

    /**
     * Throws if ensureProfileLoaded has not run yet, or has not run again since onCleared.
     */
    fun getMainActivityInfo(): LiveData<MainActivityInfo> = profileHolder!!.liveData

    /**
     * Forces subscribers to resubscribe to a new flow.
     */
    fun resetNavigationRequests() {
        // Closing the old channel ends the flows that collectors already hold. An unlimited buffer
        // means that send never suspends. navigationRequestFlow is lateinit, so reading it before
        // the first call here throws.
        navigationRequestChannel?.close()
        val channel = Channel<SealedRow>(Channel.UNLIMITED)
        navigationRequestFlow = channel.receiveAsFlow()
        navigationRequestChannel = channel
    }

    suspend fun submitNavigationRequest(request: SealedRow) {
        // Does nothing if resetNavigationRequests was never called. After onCleared, the channel
        // is closed and send throws.
        navigationRequestChannel?.send(request)
    }

    suspend fun syncWithRemoteClockIfNeeded() {
        if (doesClockNeedRemoteSyncUseCase.isClockSynced()) {
            Timber.d("Syncing remote clock")
            suspendCoroutineUninterceptedOrReturn<Date> { syncWithRemoteClockUseCase.fetchRemoteTime(it) }
        }
    }

    /**
     * The checks run in a fixed order, and the first one that matches wins: rooted device,
     * outdated Play Services, CommonHealth update, screen lock, onboarding. For example, a rooted
     * device with a passcode still ends in FailedWithCodeState and never reaches Locked.
     */
    suspend fun transitionFromLanding(activityContext: Context) {
        assert(currentState is ScreenState.LandingState)
        val context = activityContext
        clearNotifications(context)
        // If the user started but didn't finish Seamless Authorization,
        // mark the flow as finished
        if (isSeamlessAuthorizationFlowInProgressUseCase.isInterappActive()) {
            setSeamlessAuthorizationFlowAsFinishedUseCase.resetInterapp()
        }
        // The clock sync is launched, not awaited, so the checks below run without waiting for it.
        viewModelScope.launch {
            syncWithRemoteClockIfNeeded()
        }
        if (isDeviceRooted(context)) {
            // If the device is rooted, show a warning permanently.
            MessageDialogBuilder(context).apply {
                setTitleText(context.getString(R.string.device_rooted_error))
                setMessageText(context.getString(R.string.message_rooted_error))
                setMessageTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                create().show()
            }
            showFailedStateWithCode(currentState, R.string.device_rooted_error)
        }
        // If the device doesn't have up to date GMS on it,
        // we should show a fatal failure
        else if(isGooglePlayServicesOutdated(context)) {
            showFailedStateWithCode(currentState, R.string.google_play_services_update_required_error)
        }
        else if (isCommonHealthUpdateRequired()) {
            showFailedStateWithCode(currentState, R.string.common_health_update_required_error)
        }
        else if (isScreenLocked()) {
            goToLockedState(currentState)
        }
        else if (isOnboarded()) {
            // We should already have a screen lock set by this point!
            throw Exception("We can never get to the dashboard directly from the landing state. If we have onboarded, we should have a screen lock")
        }
        else {
            goToOnboardingState(currentState)
        }
    }

    suspend fun transitionFromLocked() {
        if (!lockChecked) {
            // On the first unlock, the read syncs start before the next state is chosen.
            startManagersUseCase.runReadSyncs()
            lockChecked = true
        }
        // Resume onboarding if that was the saved state, otherwise go to the dashboard
        val nextState = if (!isOnboarded()) {
            ScreenState.OnboardingState
        } else if (lastState == ScreenState.OnboardingState) {
            ScreenState.OnboardingState
        } else if (privacyPolicyConsentDao.countForUser(getPrimaryUserUseCase.observeCurrentUser().awaitFirstOrNull()!!.identifier) == 0) {
            privacyPolicyConsentRequired = true
            ScreenState.OnboardingState
        } else {
            ScreenState.DashboardState
        }
        // Clearing this means a later unlock does not resume a stale onboarding state.
        lastState = null
        stateListener?.let {
            it(nextState)
        }
        setState(nextState)
    }

    suspend fun transitionFromOnboarding() {
        assert(isOnboarded())
        // Onboarding's consent screen took the privacy policy: it is recorded once the user exists.
        if (!privacyPolicyConsentRequired) getPrimaryUserUseCase.observeCurrentUser().awaitFirstOrNull()?.let {
            privacyPolicyConsentDao.insert(PrivacyPolicyConsent(it.identifier, Date()))
        }
        privacyPolicyConsentRequired = false
        showDashboardState(currentState)
    }

    fun reloadLanding() {
        showFailedState(currentState)
    }

    /**
     * A null intent, or an intent with no data URI, leaves the launch context untouched.
     */
    fun handleLaunchIntent(context: Context, intent: Intent?) {
        Timber.d("Launched with $intent")
        intent?.let {
            it.data?.let { uri ->
                Timber.d("Launched with $uri")
                val launchContext = buildLaunchContext(context, uri)
                setLaunchContextUseCase.setLaunchContext(
                    launchContext
                )
            }
        }
    }

    suspend fun isCommonHealthUpdateRequired(): Boolean = checkForCommonHealthNeedsUpdateUseCase.invoke()

    fun isDeviceRooted(context: Context): Boolean = checkForRootedDeviceUseCase.isDeviceRooted(context)

    fun isGooglePlayServicesOutdated(context: Context): Boolean {
        return checkForUpdatesUseCase.isNotAttested(context)
    }

    fun clearNotifications(context: Context) {
        clearAllNotificationsUseCase.start(context)
    }

    /**
     * Any state, the dashboard included, can be replaced by the update-required failure whenever a
     * config arrives that calls for it.
     */
    internal suspend fun handleRemoteConfigSynced(remoteConfig: RemoteConfig) {
        if (checkForCommonHealthNeedsUpdateUseCase.invoke(remoteConfig)) {
            showFailedStateWithCode(currentState, R.string.common_health_update_required_error)
        }
    }

    suspend fun isScreenLocked(): Boolean = suspendCoroutineUninterceptedOrReturn<Boolean> { hasScreenLockUseCase.isPasscodeSet(it) }

    suspend fun isOnboarded(): Boolean {
        // Both checks are awaited one after the other, and onboarding counts as done only when
        // there is a current user and a passcode is set.
        val user = getPrimaryUserUseCase.observeCurrentUser().awaitFirstOrNull()
        val hasUser = user != null
        // The screen lock is checked even when there is no user
        val hasScreenLock = isScreenLocked()
        return hasUser && hasScreenLock
    }

    fun isScreenLockExempt(): Boolean = lockUseCase.isExemptionActive()

    fun lockAndFlushCache() {
        // The screen is locked before the FHIR records are cleared.
        lockUseCase.lockScreen()
        flushCacheUseCase.clearFhirRecords()
    }

    fun saveCurrentState() {
        // The saved state goes into the posted pair as the state being left, and LandingState
        // becomes current, so the next start goes through landing again.
        lastState = currentState
        showLandingState(lastState!!)
    }

    override fun onCleared() {
        super.onCleared()
        // The response channel is cancelled and the request channel is closed. Nulling the holder
        // lets a later ensureProfileLoaded build a new one.
        profileHolder?.let {
            it.channelPair.responseChannel.cancel()
            it.channelPair.requestChannel.close()
        }
        profileHolder = null
        navigationRequestChannel?.close()
    }

    private suspend fun goToOnboardingState(currentState: ScreenState) {
        assert(
            currentState is ScreenState.LandingState ||
                    currentState is ScreenState.LockedState
        )
        // The launch context is cleared, and the call may suspend, before Onboarding is posted.
        // Observers therefore see the state only after the clear has finished.
        suspendCoroutineUninterceptedOrReturn<Unit> { saveInstallReferrerDetailsIfNeededUseCase.clearLaunchContext(it) }
        this.currentState = ScreenState.OnboardingState
        stateLiveData.postValue(Pair(currentState, ScreenState.OnboardingState))
    }
}
