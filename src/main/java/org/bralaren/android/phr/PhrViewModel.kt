package org.bralaren.android.phr

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.bralaren.android.common.time.clocksync.RemoteClockSyncService
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.config.FeatureFlags
import org.bralaren.android.phr.data.screenlock.ScreenLockExemptionUseCase
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.data.user.UserWithIcon
import org.bralaren.android.phr.data.wallet.AddToWalletResponseHandler
import org.bralaren.android.phr.data.user.PreferenceKey
import org.bralaren.android.phr.data.user.PreferenceRepository
import org.bralaren.android.phr.data.user.PreferenceValue
import org.bralaren.android.phr.model.IpsCleanupScope
import org.bralaren.android.phr.model.PendingAction
import org.bralaren.android.phr.model.ResetDataUseCase
import org.bralaren.android.phr.model.SubmitActions
import org.bralaren.android.phr.model.UserState
import org.bralaren.android.phr.service.ConnectivityState
import org.bralaren.android.phr.service.ConnectivityStatusProvider
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.widgets.WidgetData
import timber.log.Timber

/**
 * Activity-scoped view model shared by the onboarding, consent and account screens.
 */
class PhrViewModel(
    private val preferenceRepository: PreferenceRepository,
    private val remoteClockSyncService: RemoteClockSyncService,
    private val resetDataUseCase: ResetDataUseCase,
    private val appContext: Context,
    private val userRepository: UserRepository,
    private val screenLockExemptionUseCase: ScreenLockExemptionUseCase,
    private val connectivityStatusProvider: ConnectivityStatusProvider,
) : ViewModel() {

    /** True until the user has accepted the privacy policy in this session. */
    private var onboarding = true

    /** Stores the user's choice about usage reporting; UX events are reported from now on only if it is yes. */
    suspend fun setUxReportingEnabled(enabled: Boolean) {
        preferenceRepository.setPreference(
            PreferenceKey.UXReportingConsent,
            if (enabled) PreferenceValue.YES else PreferenceValue.NO
        )
        AnalyticsTracker.uxReportingEnabled = enabled
    }

    /** Contacts the time server again after a failed connection. */
    suspend fun reconnect() {
        try {
            remoteClockSyncService.sync()
        } catch (e: Exception) {
            Timber.w(e, "Reconnection failed")
        }
    }

    /** The dialog that explains what usage reporting collects. */
    fun createInfoDialog(context: Context, resources: Resources): AlertDialog =
        MessageDialog.MessageDialogBuilder(context)
            .setTitleText(resources.getString(R.string.ux_reporting_info_title))
            .setMessageText(resources.getString(R.string.ux_reporting_info_message))
            .create()

    fun isOnboarding(): Boolean = onboarding

    /** The privacy policy is accepted: the app goes on (MainActivity takes Home). */
    fun onConsentAccepted() {
        onboarding = false
        dispatch(PhrNavigation.Home)
    }

    /** Deletes the account and all its data from the device; the app then starts over (Home). */
    suspend fun removeAccount() {
        suspendCoroutineUninterceptedOrReturn<Unit> { resetDataUseCase.resetData(it) }
        dispatch(PhrNavigation.Home)
    }

    // --- Add-health-data flow: incoming links, access exemptions, wallet replies, user state ---

    /** The link (SHL or SMART Health Card) received by canHandleIntent and not yet dropped. */
    private var payload: String? = null
    /** True while an incoming-link flow (started by submit) runs; finishFlow ends it. */
    private var flowActive = false
    private var flowComplete = false
    /** The wallet request waiting for its activity result; see handleActivityResult. */
    private var walletResponseHandler: AddToWalletResponseHandler? = null

    private val mutablePendingAction = MutableLiveData<PendingAction?>()
    /** Work left for the add-health-card screens, e.g. scanning a received link. */
    val pendingAction: LiveData<PendingAction?> = mutablePendingAction

    private val mutableNavigation = MutableLiveData<PhrNavigation?>()
    /** Navigation requests for the activity. */
    val navigation: LiveData<PhrNavigation?> = mutableNavigation

    private val mutableAppEvents = MutableLiveData<org.bralaren.android.phr.events.AppEvent?>()
    /** The last event a screen sent for others, e.g. the IPS wizard's IpsCreated. */
    val appEvents: LiveData<org.bralaren.android.phr.events.AppEvent?> = mutableAppEvents

    fun sendEvent(event: org.bralaren.android.phr.events.AppEvent) {
        mutableAppEvents.value = event
    }

    // --- Wallet (WalletFragment): its pending import request, the expiry cutoff, a shared debounce ---

    private val mutableWalletEvents = MutableLiveData<org.bralaren.android.phr.ui.browse.WalletEvent?>()
    private var debounceJob: kotlinx.coroutines.Job? = null

    /** The wallet request waiting for WalletFragment; it sets it back to null when it takes one. */
    fun events(): LiveData<org.bralaren.android.phr.ui.browse.WalletEvent?> = mutableWalletEvents

    fun setPendingEvent(event: org.bralaren.android.phr.ui.browse.WalletEvent?) {
        mutableWalletEvents.value = event
    }

    /** Cards expiring after this moment are still valid. */
    fun expiryCutoff(): java.util.Date = java.util.Date()

    /** Runs block after delayMillis unless another debounce call comes first. */
    fun debounce(delayMillis: Long, block: () -> Unit) {
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch {
            kotlinx.coroutines.delay(delayMillis)
            block()
        }
    }

    /** The current user with its icon, and the number of profiles on the device. */
    val currentUserState: LiveData<UserState?> =
        combine(userRepository.observeCurrentUser(), userRepository.observeUserList().asFlow()) { user, users ->
            val index = users.indexOfFirst { it.identifier == user?.identifier }
            // No sharing operation is tracked for a user, so none is in progress.
            UserState(user?.let { UserWithIcon(it, maxOf(index, 0), null) }, users.size, null)
        }.asLiveData()

    fun userState(): LiveData<UserState?> = currentUserState

    fun isOnboardingComplete(): Boolean = !onboarding

    /** Ends onboarding without adding data and returns to the dashboard. */
    suspend fun completeOnboardingSkip() {
        onboarding = false
        dispatch(PhrNavigation.Home)
    }

    /**
     * Grants a screen-lock exemption of the given length before the app hands over to another
     * app (file picker, share sheet, viewer), so coming back does not ask for the passcode again.
     * onResult gets whether the exemption is active.
     */
    suspend fun checkAccess(seconds: Long, onResult: (Boolean) -> Unit) {
        try {
            screenLockExemptionUseCase.grantExemption(seconds)
        } catch (e: Exception) {
            Timber.w(e, "Could not grant a screen-lock exemption")
        }
        onResult(screenLockExemptionUseCase.isExemptionActive())
    }

    /** Runs block once an exemption of the given length is active; see checkAccess. */
    fun confirmAccess(seconds: Long, block: () -> Unit) {
        viewModelScope.launch {
            checkAccess(seconds) { granted -> if (granted) block() }
        }
    }

    /** Keeps a wallet request's handler until the activity's result arrives. */
    fun handleWalletResponse(handler: AddToWalletResponseHandler) {
        walletResponseHandler = handler
    }

    /** Hands an activity result to the waiting wallet request; true when that request took it. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handled = walletResponseHandler?.handleActivityResult(requestCode, resultCode, data) ?: false
        if (handled) walletResponseHandler = null
        return handled
    }

    /**
     * Health Connect is part of the platform from Android 14; before that its app must be
     * installed when mHealth data can be added.
     */
    fun checkHealthConnectAccess(context: Context): HealthConnectAccess {
        if (!FeatureFlags.MHEALTH_ENABLED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return HealthConnectAccess(false)
        }
        return try {
            context.packageManager.getPackageInfo(HEALTH_CONNECT_PACKAGE, 0)
            HealthConnectAccess(false)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w(e, "Health Connect is not installed")
            HealthConnectAccess(true)
        }
    }

    /** isError: Health Connect cannot be reached on this device. */
    data class HealthConnectAccess(val isError: Boolean)

    /** The site list is loaded from the network: it needs a connection that is not known to be down. */
    fun hasSiteAccess(): Boolean =
        connectivityStatusProvider.getNetworkState(appContext) != ConnectivityState.DISCONNECTED

    /** Takes a VIEW intent whose link is a SMART Health Link or Card; keeps its link as the payload. */
    fun canHandleIntent(context: Context, intent: Intent): Boolean {
        val link = intent.data?.toString()?.trim()
        if (intent.action != Intent.ACTION_VIEW || link.isNullOrEmpty()) return false
        val supported = link.contains(SHLINK_PREFIX) || link.startsWith(SHC_PREFIX, ignoreCase = true)
        if (supported) payload = link else Timber.d("Not a health link: $link")
        return supported
    }

    fun currentPayload(): String? = payload

    fun hasData(): Boolean = payload != null

    fun clearData() {
        payload = null
    }

    /** Starts the handling of the submitted link as an incoming-link flow. */
    suspend fun submit(action: SubmitActions.Action) {
        when (action) {
            SubmitActions.Action.Default -> {
                flowActive = true
                flowComplete = false
            }
        }
    }

    /** Sends the received link to the scanner, which checks it as if it had been scanned. */
    fun loadPayload(payload: String?) {
        if (payload == null) return
        mutablePendingAction.value = PendingAction.ScanQrCode(payload)
    }

    /** The scanner took the pending action. */
    fun clearPendingAction() {
        mutablePendingAction.value = null
    }

    fun isFlowActive(): Boolean = flowActive

    fun setFlowComplete(complete: Boolean) {
        flowComplete = complete
    }

    /** Whether the current flow's cards were stored; the VC fetch result screens read it. */
    fun isVcReady(): Boolean = flowComplete

    /** Ends the incoming-link flow, drops its link and tells the activity how it ended. */
    fun finishFlow() {
        flowActive = false
        payload = null
        dispatch(PhrNavigation.FlowFinished(flowComplete))
    }

    fun dispatch(navigation: PhrNavigation) {
        mutableNavigation.postValue(navigation)
    }

    fun clearIpsData(scope: IpsCleanupScope) {
        when (scope) {
            IpsCleanupScope.All -> {
                payload = null
                flowActive = false
                flowComplete = false
            }
        }
    }

    // --- Dashboard widgets ---

    /** The widget whose detail page opens next; see WidgetDetailFragment. */
    private var selectedWidget: WidgetData? = null

    /** The data of the selected widget, shown by its detail page. */
    val pages: WidgetData? get() = selectedWidget

    fun setSelectedWidget(widget: WidgetData?) {
        selectedWidget = widget
    }

    companion object {
        private const val HEALTH_CONNECT_PACKAGE = "com.google.android.apps.healthdata"
        private const val SHLINK_PREFIX = "shlink:/"
        private const val SHC_PREFIX = "shc:/"
    }
}
