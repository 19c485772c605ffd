package org.bralaren.android.phr

import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.bralaren.android.common.time.clocksync.RemoteClockSyncService
import org.bralaren.android.phr.data.user.PreferenceKey
import org.bralaren.android.phr.data.user.PreferenceRepository
import org.bralaren.android.phr.data.user.PreferenceValue
import org.bralaren.android.phr.model.ResetDataUseCase
import org.bralaren.android.phr.widget.MessageDialog
import timber.log.Timber

/**
 * Activity-scoped view model shared by the onboarding, consent and account screens.
 */
class PhrViewModel(
    private val preferenceRepository: PreferenceRepository,
    private val remoteClockSyncService: RemoteClockSyncService,
    private val resetDataUseCase: ResetDataUseCase,
) : ViewModel() {

    /** True until the user has accepted the privacy policy in this session. */
    private var onboarding = true

    /** Stores the user's choice about usage reporting. */
    suspend fun setUxReportingEnabled(enabled: Boolean) {
        preferenceRepository.setPreference(
            PreferenceKey.UXReportingConsent,
            if (enabled) PreferenceValue.YES else PreferenceValue.NO
        )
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

    fun onConsentAccepted() {
        onboarding = false
    }

    /** Deletes the account and all its data from the device. */
    suspend fun removeAccount() {
        suspendCoroutineUninterceptedOrReturn<Unit> { resetDataUseCase.resetData(it) }
    }
}
