package org.bralaren.android.phr.onboarding

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ConnectivityFacade
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker
import org.bralaren.android.phr.service.ConnectivityState

/**
 * Holds the onboarding consent choices of WelcomePageConsentFragment and checks whether
 * onboarding may continue.
 */
class ConsentViewModel(
    private val userRepository: UserRepository,
    private val connectivityFacade: ConnectivityFacade,
    private val passcodeSetChecker: PasscodeSetChecker,
) : ViewModel() {

    private var termsOfUseAccepted = false
    private var privacyPolicyAccepted = false

    fun setTermsOfUseAccepted(accepted: Boolean) {
        termsOfUseAccepted = accepted
    }

    fun setPrivacyPolicyAccepted(accepted: Boolean) {
        privacyPolicyAccepted = accepted
    }

    fun areRequiredConsentsGiven(): Boolean = termsOfUseAccepted && privacyPolicyAccepted

    /**
     * Null when both required consents are given and the device is not known to be offline.
     */
    fun getConsentStatus(context: Context): ConsentStatus? = when {
        !areRequiredConsentsGiven() -> ConsentStatus.ConsentFailure
        connectivityFacade.getConnectivityState(context) == ConnectivityState.DISCONNECTED ->
            ConsentStatus.ConnectionFailure
        else -> null
    }

    suspend fun loadUser(): User? = userRepository.getCurrentUser()

    /**
     * Onboarding is complete once the user has set a screen lock, its last required step.
     */
    suspend fun isOnboardingComplete(): Boolean =
        suspendCoroutineUninterceptedOrReturn { passcodeSetChecker.isPasscodeSet(it) }
}
