/*
 * Drives the lock screen by deciding whether the user may type a passcode, use biometrics, must
 * wait out a backoff, needs network time or is signed out, and publishes each decision as a
 * ScreenLockState on stateLiveData. Typed text flows from PasscodeTextWatcher into updatePasscode,
 * which fills a six-slot buffer and starts completePasscode once six characters arrive. Biometric
 * prompt results reach tryToUnlockWithBiometric or handleBiometricError through
 * BiometricAuthCallback. Each goTo method sets the private state and passcodeInputEnabled together
 * inside a viewModelScope coroutine before publishing, and only goToEnterPasscode turns passcode
 * input back on.
 */
package org.bralaren.android.phr.ui.screenlock

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import android.text.Editable
import timber.log.Timber
import android.text.TextWatcher
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.crypto.Cipher
import kotlinx.coroutines.launch
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.data.screenlock.ScreenLockBackoff
import org.bralaren.android.phr.data.screenlock.ScreenLockRepositoryError
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthConfigurator
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthStatusChecker
import org.bralaren.android.phr.screenlock.usecase.ScreenLockBackoffFetcher
import org.bralaren.android.phr.screenlock.usecase.ScreenLockUnlocker
import org.bralaren.android.phr.domain.clocksync.ClockSyncTimeFetcher

class ScreenLockViewModel(
    private val unlockUseCase: ScreenLockUnlocker,
    private val hasBiometricAuthEnabledUseCase: BiometricAuthStatusChecker,
    private val configureBiometricAuthUseCase: BiometricAuthConfigurator,
    private val getScreenLockBackoffUseCase: ScreenLockBackoffFetcher,
    private val syncWithRemoteClockUseCase: ClockSyncTimeFetcher
): ViewModel() {
    /**
     * Fixed six-character buffer; slots past the typed length hold the zero char, and this same
     * array is passed to unlockWithPassword and posted to passcodeLiveData.
     */
    private val passcode: CharArray = CharArray(6)

    val passcodeLiveData = MutableLiveData<CharArray>(CharArray(6))
    val passcodeTextWatcher = PasscodeTextWatcher(this)

    /**
     * Checked by updatePasscode; completePasscode clears it before unlocking so later text changes
     * cannot rewrite the buffer while an unlock is running.
     */
    private var passcodeInputEnabled = true

    /**
     * Mirror of the last published state; initializeState acts only while this is still
     * UninitializedState, and each goTo method replaces it.
     */
    private var state: ScreenLockState = ScreenLockState.UninitializedState
    val stateLiveData = MutableLiveData<ScreenLockState>()

    /**
     * Branch order sets precedence: a PIN lockout signs out even when a backoff window is also
     * active, and biometrics are offered only when no backoff blocks a reattempt.
     */
    fun initializeState() {
        if (state == ScreenLockState.UninitializedState) {
            Timber.d("State is Uninitialized. Initializing")

            viewModelScope.launch {
                val currentDate = SynchronizedTime.getTimeOrNull()
                // A null time means there is no synchronized clock, so a remote fetch is attempted
                // and the screen then moves to NetworkConnectionRequired whatever the fetch
                // returned.
                if (currentDate == null) {

                    // Try synchronizing with network time
                    suspendCoroutineUninterceptedOrReturn<java.util.Date> { syncWithRemoteClockUseCase.fetchRemoteTime(it) }

                    goToNetworkConnectionRequired()
                    return@launch
                }

                // Bridges the callback-style backoff fetcher into this coroutine, evaluating the
                // backoff at the synchronized date read above.
                val backoff = suspendCoroutineUninterceptedOrReturn<ScreenLockBackoff> { getScreenLockBackoffUseCase.fetchBackoff(currentDate, it) }

                when {
                    // If user locked out of pin, sign out
                    backoff.isPinLockedOut -> {
                        goToSignedOut()
                    }

                    // If user still in backoff window, show backoff UI
                    !backoff.isReattemptAllowed(currentDate) -> {
                        goToBackoffRequired(firstTime = false, backoff = backoff)
                    }

                    // If biometric auth enabled and user not locked out of biometric auth, allow biometric entry
                    hasBiometricAuthEnabled() && !backoff.isBiometricLockedOut -> {
                        goToEnterBiometric()
                    }

                    // Otherwise, allow user to enter passcode
                    else -> {
                        goToEnterPasscode()
                    }
                }
            }
        }
    }

    suspend fun hasBiometricAuthEnabled() = hasBiometricAuthEnabledUseCase.hasBiometricAuthEnabled()
    /**
     * The returned cipher is for the prompt's crypto object; tryToUnlockWithBiometric later reads
     * result.cryptoObject and treats its absence as a failed unlock.
     */
    suspend fun getBiometricCipher(): Cipher = unlockUseCase.prepareBiometricCipher()

    /**
     * Successful matches unlock, the third non-matching attempt calls dismissPrompt (the attempt
     * count passed in is ignored), and prompt errors go to handleBiometricError.
     */
    fun createBiometricCallback(dismissPrompt: () -> Unit) = BiometricAuthCallback(
        onAuthSuccess = { tryToUnlockWithBiometric(it) },
        onAuthFailure = { dismissPrompt() },
        onAuthError = { errorCode, errorString -> handleBiometricError(errorCode, errorString) },
        maxFailedAttempts = 3
    )

    /**
     * Lockout wins over other codes: either the stored backoff flag or ERROR_LOCKOUT_PERMANENT
     * clears biometric setup and deactivates; missing biometrics or hardware leads to the invalid
     * state, which clears setup inside goToBiometricInvalid; every other code is shown as a
     * BiometricError with its code and text.
     */
    private fun handleBiometricError(errorCode: Int, errorString: CharSequence) {
        viewModelScope.launch {
            val currentDate = SynchronizedTime.getTimeOrNull()!!
            val backoff = suspendCoroutineUninterceptedOrReturn<ScreenLockBackoff> { getScreenLockBackoffUseCase.fetchBackoff(currentDate, it) }
            when {
                // Handle lockout condition
                backoff.isBiometricLockedOut || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                    // Clear the biometric auth configuration
                    configureBiometricAuthUseCase.clearBiometricAuth()
                    goToBiometricDeactivated()
                }

                // Handle invalidated key
                errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS || errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT -> {
                    goToBiometricInvalid()
                }

                else -> {
                    goToBiometricError(errorCode, errorString)
                }
            }
        }
    }

    /**
     * A missing crypto object is thrown as a plain Exception, so it lands in the Throwable branch
     * and shows BiometricIncorrect; an Unlocked error is handled like a successful unlock.
     */
    fun tryToUnlockWithBiometric(result: BiometricPrompt.AuthenticationResult) {
        viewModelScope.launch {
            try {
                val cryptoObject = result.cryptoObject ?: throw Exception("No crypto object")
                unlockUseCase.unlockWithBiometric(cryptoObject)
                goToCompleted()
            } catch (exception: ScreenLockRepositoryError.Unlocked) {
                Timber.e(exception)
                goToCompleted()
            } catch (exception: ScreenLockRepositoryError.BiometricMaxAttemptsExceeded) {
                Timber.e(exception)
                goToBiometricDeactivated()
            } catch (exception: ScreenLockRepositoryError.SynchronizedTimeError) {
                Timber.e(exception)
                goToNetworkConnectionRequired()
            } catch (exception: Throwable) {
                // Any other unlock failure
                Timber.e(exception)
                goToBiometricIncorrect()
            }
        }
    }

    /**
     * Example: "12" fills the buffer as '1','2' and four zero chars; only a sequence of exactly
     * six characters starts completion, so a longer one copies its first six and does not
     * complete.
     */
    fun updatePasscode(sequence: CharSequence) {
        if (!passcodeInputEnabled) return

        for (i in 0 until 6) {
            passcode[i] = if (i >= sequence.length) {
                0.toChar()
            } else {
                sequence[i]
            }
        }
        passcodeLiveData.postValue(passcode)

        if (sequence.length == 6) {
            viewModelScope.launch {
                completePasscode()
            }
        }
    }

    /**
     * Known repository errors map straight to states; any other failure is taken as a wrong
     * passcode, and the backoff is fetched again to decide between sign-out, a retry prompt or a
     * new backoff window.
     */
    suspend fun completePasscode() {
        assert(state is ScreenLockState.PasscodeEntryState)

        // Disable passcode input
        passcodeInputEnabled = false

        try {
            unlockUseCase.unlockWithPassword(passcode)
            goToCompleted()
        } catch (exception: ScreenLockRepositoryError.Unlocked) {
            Timber.e(exception)
            goToCompleted()
        } catch (exception: ScreenLockRepositoryError.BackoffRequired) {
            Timber.e(exception)

            when {
                // A backoff carried by the exception is reported with firstTime false, while the
                // generic failure branch below reports firstTime true.
                exception.backoff.isPinLockedOut -> {
                    goToSignedOut()
                }
                else -> {
                    goToBackoffRequired(
                        firstTime = false,
                        backoff = exception.backoff
                    )
                }
            }
        } catch (exception: ScreenLockRepositoryError.SynchronizedTimeError) {
            Timber.e(exception)
            goToNetworkConnectionRequired()
        } catch (exception: Throwable) {
            Timber.e(exception)

            // Reads the synchronized clock again so the refreshed backoff and isReattemptAllowed
            // are judged at the time of this failure.
            val currentDate = SynchronizedTime.getTimeOrNull()!!
            val backoff = suspendCoroutineUninterceptedOrReturn<ScreenLockBackoff> { getScreenLockBackoffUseCase.fetchBackoff(currentDate, it) }
            when {
                backoff.isPinLockedOut -> {
                    goToSignedOut()
                }

                // Reattempt still allowed means this wrong entry did not start a wait, so only the
                // passcode error is shown.
                backoff.isReattemptAllowed(currentDate) -> {
                    goToPasscodeError()
                }

                else -> {
                    goToBackoffRequired(
                        firstTime = true,
                        backoff = backoff
                    )
                }
            }
        }
    }

    /**
     * Like the other goTo methods, it publishes from a viewModelScope coroutine, which runs on the
     * main dispatcher where LiveData.value may be set.
     */
    private fun goToBiometricError(errorCode: Int, errorString: CharSequence) {
        // Biometric auth failed for some reason
        viewModelScope.launch {
            this@ScreenLockViewModel.passcodeInputEnabled = false
            state = ScreenLockState.BiometricError(
                errorCode = errorCode,
                errorString = errorString
            )
            stateLiveData.value = state
        }
    }

    fun goToBackoffRequired(firstTime: Boolean, backoff: ScreenLockBackoff) {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.BackoffRequired(
                firstTime = firstTime,
                backoff = backoff
            )
            stateLiveData.value = state
        }
    }

    fun goToBiometricDeactivated() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.BiometricDeactivatedState
            stateLiveData.value = state
        }
    }

    fun goToBiometricIncorrect() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.BiometricIncorrectState
            stateLiveData.value = state
        }
    }

    /**
     * Biometric setup is cleared before the state is published, so observers reacting to
     * BiometricInvalidState see the configuration already removed.
     */
    fun goToBiometricInvalid() {
        viewModelScope.launch {
            // Clear the biometric auth configuration before publishing the state
            configureBiometricAuthUseCase.clearBiometricAuth()
            passcodeInputEnabled = false
            state = ScreenLockState.BiometricInvalidState
            stateLiveData.value = state
        }
    }

    fun goToCompleted() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.CompletedState
            stateLiveData.value = state
        }
    }

    fun goToEnterBiometric() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.BiometricEnterState
            stateLiveData.value = state
        }
    }

    /**
     * The only transition that re-enables passcode input, which lets updatePasscode accept text
     * again.
     */
    fun goToEnterPasscode() {
        viewModelScope.launch {
            passcodeInputEnabled = true
            state = ScreenLockState.PasscodeEntryState
            stateLiveData.value = state
        }
    }

    fun goToNetworkConnectionRequired() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.NetworkConnectionRequiredState
            stateLiveData.value = state
        }
    }

    fun goToPasscodeError() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.PasscodeErrorState
            stateLiveData.value = state
        }
    }

    private fun goToSignedOut() {
        viewModelScope.launch {
            passcodeInputEnabled = false
            state = ScreenLockState.SignedOutState
            stateLiveData.value = state
        }
    }

    /**
     * One value per screen mode; BiometricError and BackoffRequired carry the details the UI
     * needs, and the rest are singletons.
     */
    sealed class ScreenLockState() {
        object BiometricDeactivatedState : ScreenLockState()
        data class BiometricError(val errorCode: Int, val errorString: CharSequence): ScreenLockState()
        object BiometricIncorrectState: ScreenLockState()
        object BiometricInvalidState: ScreenLockState()

        object CompletedState: ScreenLockState()

        /**
         * firstTime is true only when completePasscode's generic failure branch opens the window.
         */
        data class BackoffRequired(
            val firstTime: Boolean,
            val backoff: ScreenLockBackoff
        ): ScreenLockState()

        object BiometricEnterState: ScreenLockState()
        object PasscodeEntryState: ScreenLockState()

        object NetworkConnectionRequiredState: ScreenLockState()
        object PasscodeErrorState: ScreenLockState()

        object SignedOutState: ScreenLockState()

        object UninitializedState: ScreenLockState()
    }

    /**
     * Wraps the prompt callbacks and counts non-matching attempts, reporting failure only once the
     * count reaches maxFailedAttempts.
     */
    class BiometricAuthCallback(
        private val onAuthSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
        private val onAuthFailure: (Int) -> Unit,
        private val onAuthError: (Int, CharSequence) -> Unit,
        private val maxFailedAttempts: Int
    ): BiometricPrompt.AuthenticationCallback() {

        private var failedAttempts = 0

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            onAuthError(errorCode, errString)
        }

        override fun onAuthenticationFailed() {
            // The counter is pre-incremented and never reset, so with a maximum of 3 the callback
            // fires on the third failure and again on every later one.
            if (++failedAttempts >= maxFailedAttempts) {
                onAuthFailure(failedAttempts)
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            onAuthSuccess(result)
        }
    }

    /**
     * Text Watcher Implementation.
     * Forwards the entered text to the view model's passcode handling.
     */
    class PasscodeTextWatcher(private val viewModel: ScreenLockViewModel): TextWatcher {
        /**
         * Only afterTextChanged acts; this callback and onTextChanged do nothing.
         */
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        /**
         * Passes the whole current text each time, so updatePasscode rebuilds the buffer from
         * scratch instead of applying single edits.
         */
        override fun afterTextChanged(s: Editable) {
            viewModel.updatePasscode(s)
        }
    }
}
