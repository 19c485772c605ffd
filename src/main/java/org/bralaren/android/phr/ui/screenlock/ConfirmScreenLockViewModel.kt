/*
 * Collects up to six passcode characters from a text field into a reused buffer, publishes them,
 * and verifies them once exactly six have been typed. Edits arrive through PasscodeTextWatcher,
 * which calls updatePasscode. Each state change runs in a coroutine on viewModelScope, sets
 * inputEnabled and publishes the new ScreenLockState on stateLiveData. Input is ignored from the
 * start of verification until goToEnterPasscode runs again.
 */
package org.bralaren.android.phr.ui.screenlock

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.screenlock.usecase.PasscodeVerifier

class ConfirmScreenLockViewModel(
        private val checkPasscodeUseCase: PasscodeVerifier
): ViewModel() {

    //There are three states - entering the passcode, a wrong passcode and completed.
    //they are modeled as a sealed class, as follows.

    sealed class ScreenLockState {
        object EnterPasscodeState: ScreenLockState()
        object PasscodeErrorState: ScreenLockState()
        /**
         * The hash is computed from the array's contents rather than its reference.
         */
        data class CompletedState(val passcode: CharArray): ScreenLockState() {
            override fun hashCode(): Int {
                return passcode.contentHashCode()
            }

            override fun toString(): String {
                return "Completed(passcode=$passcode)"
            }
        }
    }

    private lateinit var state: ScreenLockState
        set

    /**
     * One buffer is reused for every edit, and this same array is posted to passcodeLiveData and
     * handed to CompletedState.
     */
    private val passcode = CharArray(6) //initialized to blank

    val passcodeLiveData = MutableLiveData<CharArray>(CharArray(6))

    /**
     * Only afterTextChanged does work, so the view model sees the whole text after each edit.
     */
    class PasscodeTextWatcher(private val viewModel: ConfirmScreenLockViewModel): TextWatcher {
        override fun afterTextChanged(s: Editable) {
            viewModel.updatePasscode(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    val textWatcher = PasscodeTextWatcher(this)

    private var inputEnabled = true

    val stateLiveData = MutableLiveData<ScreenLockState>()

    init {
        // The first state is set inside a launched coroutine, so stateLiveData stays empty until
        // that coroutine runs.
        goToEnterPasscode()
    }

    suspend fun completePasscode() {
        // Input is disabled first, so edits made while verification is pending are dropped.
        inputEnabled = false
        // verifyPasscode receives this coroutine's continuation, and the Boolean it yields picks
        // between the completed and error states.
        val result = suspendCoroutineUninterceptedOrReturn<Boolean> { checkPasscodeUseCase.verifyPasscode(passcode, it) }
        if (result) goToCompleted(passcode) else goToPasscodeError()
    }

    fun goToCompleted(passcode: CharArray) {
        viewModelScope.launch {
            inputEnabled = false
            state = ScreenLockState.CompletedState(passcode)
            stateLiveData.value = state
        }
    }

    fun goToEnterPasscode() {
        viewModelScope.launch {
            inputEnabled = true
            state = ScreenLockState.EnterPasscodeState
            stateLiveData.value = state
        }
    }

    fun goToPasscodeError() {
        viewModelScope.launch {
            inputEnabled = false
            state = ScreenLockState.PasscodeErrorState
            stateLiveData.value = state
        }
    }

    fun updatePasscode(sequence: CharSequence) {
        // Edits are ignored while verification, an error or completion holds input off.
        if (!inputEnabled) return
        // Positions past the text's end are zeroed, so "12" gives '1', '2' and four zero chars,
        // and any characters beyond the sixth are ignored.
        repeat(6) {
            passcode[it] = if (it >= sequence.length) 0.toChar() else sequence[it]
        }
        passcodeLiveData.postValue(passcode)
        // Verification starts only at exactly six characters, so text of length seven does not
        // trigger it.
        if (sequence.length == 6) {
            viewModelScope.launch {
                completePasscode()
            }
        }
    }
    companion object {
        private val classNameLazy by lazy { ConfirmScreenLockViewModel::class.java.simpleName }
    }
}
