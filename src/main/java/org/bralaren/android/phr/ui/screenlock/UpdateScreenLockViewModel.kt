/*
 * Runs a three-step passcode change: verify the current passcode, enter a new one that passes a
 * difficulty check, then type it again to confirm. Keystrokes arrive through PasscodeTextWatcher
 * into updatePassword, which fills a fixed buffer and calls completePasscode once the input
 * reaches PASSCODE_SIZE characters. completePasscode branches on the current state, copies the
 * buffer out, and calls one of the goTo* methods. Each goTo* method publishes a ScreenLockState
 * through stateLiveData; most wait 250 ms before clearing the buffer and re-enabling input. Stored
 * passcode arrays are wiped with CharArraysKt.clear before their references are dropped.
 */
package org.bralaren.android.phr.ui.screenlock

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.screenlock.usecase.PasscodeChanger
import org.bralaren.android.phr.screenlock.usecase.PasscodeValidator
import org.bralaren.android.phr.screenlock.usecase.PasscodeVerifier
import org.bralaren.android.phr.util.CharArraysKt

class UpdateScreenLockViewModel(
    private val checkPasscodeUseCase: PasscodeVerifier,
    private val updatePasscodeUseCase: PasscodeChanger,
    private val validatePasscodeDifficultyUseCase: PasscodeValidator
) : ViewModel() {

    /**
     * Set only after the current passcode is verified and read when the change is confirmed;
     * resetState and goToCompletedState wipe it.
     */
    var oldPasscode: CharArray? = null
    var newPasscode: CharArray? = null
    /**
     * Mirrors the last value posted to stateLiveData, so completePasscode can branch on it without
     * reading the LiveData back.
     */
    private var state: ScreenLockState = ScreenLockState.EnterOldState(false)
    val stateLiveData = MutableLiveData<ScreenLockState>(state)
    /**
     * The same array instance is posted on every update, so observers see it being zeroed in place
     * by clearPasscode.
     */
    private val passcodeBuffer = CharArray(PASSCODE_SIZE)
    val passcodeLiveData = MutableLiveData(CharArray(PASSCODE_SIZE))
    val textWatcher = PasscodeTextWatcher(this)
    /**
     * Turned off as soon as a passcode is complete, so keystrokes typed during an asynchronous
     * check or a 250 ms delay cannot overwrite the buffer.
     */
    private var inputEnabled = true

    /**
     * Enter the user's password into the buffer
     */
    fun updatePassword(sequence: CharSequence) {
        // Exit without changing passcode buffer if input is disabled
        if (!inputEnabled) return

        // Set each character and increment
        for (i in 0 until PASSCODE_SIZE) {
            // With PASSCODE_SIZE 6 and input "12", the buffer becomes '1','2' followed by four
            // zero chars. Characters beyond the sixth are never copied.
            passcodeBuffer[i] =
                if (i >= sequence.length) {
                    // Zero the character in case we're removing characters
                    0.toChar()
                } else {
                    sequence[i]
                }
        }
        // Notify subscribers of the change so UI application reacts.
        passcodeLiveData.postValue(passcodeBuffer)
        // Complete passcode list selection
        if (sequence.length == PASSCODE_SIZE) {
            // Fires only on an exact length match, so input longer than PASSCODE_SIZE never
            // completes.
            completePasscode()
        }
    }

    /**
     * Finish handling a completed passcode and progress to the next step of the flow
     */
    fun completePasscode() {
        inputEnabled = false
        // Error and completed states reach the else branch and throw, so this method must only run
        // while an entry state is shown.
        when (state) {
            is ScreenLockState.EnterOldState -> {
                // Copy completed passcode to aux variable for storage
                val newOldPasscode = CharArray(PASSCODE_SIZE)
                // The copy is needed because later transitions zero passcodeBuffer in place while
                // the check may still be running.
                for (i in 0 until PASSCODE_SIZE) {
                    newOldPasscode[i] = passcodeBuffer[i]
                }
                // Check passcode against old state via use case
                viewModelScope.launch {
                    val valid = checkPasscode(newOldPasscode)
                    if (valid) {
                        oldPasscode = newOldPasscode
                        goToEnterNewState()
                    } else {
                        goToEnterOldErrorState()
                    }
                }
            }
            is ScreenLockState.EnterNewState -> {
                // Move buffer to newPasscode array
                val temp = CharArray(PASSCODE_SIZE)
                for (i in 0 until PASSCODE_SIZE) {
                    temp[i] = passcodeBuffer[i]
                }
                newPasscode = temp
                // Check that new passcode meets difficulty requirements
                if (validatePasscodeDifficultyUseCase.isValidPasscode(String(temp))) {
                    goToConfirmNewState(false)
                } else {
                    goToDifficultyErrorState()
                }
            }
            is ScreenLockState.ConfirmNewState -> {
                // Get old and new passcodes
                val oldPasscode = oldPasscode ?: throw Exception("Invalid state exception")
                val newPasscode = newPasscode ?: throw Exception("Invalid state exception")
                // Assign buffer to new variable
                val temp = CharArray(PASSCODE_SIZE)
                for (i in 0 until PASSCODE_SIZE) {
                    temp[i] = passcodeBuffer[i]
                }
                // Verify that the passcodes match
                val verify = newPasscode.contentEquals(temp)
                if (verify) {
                    viewModelScope.launch {
                        // Any Throwable, including a failed check of the new passcode after the
                        // change, leads to the confirm error state carrying the exception.
                        try {
                            changePasscode(oldPasscode, newPasscode)
                            goToCompletedState()
                        } catch(e: Throwable) {
                            goToConfirmNewErrorState(e)
                        }
                    }
                } else {
                    // On a mismatch newPasscode is kept, so the user retries the confirmation
                    // rather than choosing a new passcode again.
                    goToConfirmNewErrorState(null)
                }
            }
            else -> {
                throw Exception("Invalid state exception")
            }
        }
    }

    fun reset() {
        resetState(false)
    }

    suspend fun checkPasscode(passcode: CharArray) : Boolean {
        // The continuation is handed to the use case; the result arrives either through that
        // continuation or as the lambda's return value.
        return suspendCoroutineUninterceptedOrReturn<Boolean> { checkPasscodeUseCase.verifyPasscode(passcode, it) }
    }

    suspend fun changePasscode(oldPasscode: CharArray, newPasscode: CharArray) {
        // After the change, the new passcode is verified again; a false result becomes an
        // exception for the caller in completePasscode.
        suspendCoroutineUninterceptedOrReturn<Unit> { updatePasscodeUseCase.changePasscode(oldPasscode, newPasscode, it) }
        // Check the new passcode after the change
        val verified = suspendCoroutineUninterceptedOrReturn<Boolean> { checkPasscodeUseCase.verifyPasscode(newPasscode, it) }
        if (!verified) throw Exception("New passcode verification failed")
    }

    /**
     * Restarts the flow from the first step; showError true tells the UI that the previous attempt
     * was rejected.
     */
    fun resetState(showError: Boolean) {
        clearPasscode()
        oldPasscode?.let { CharArraysKt.clear(it) }
        oldPasscode = null
        newPasscode?.let { CharArraysKt.clear(it) }
        newPasscode = null
        inputEnabled = true
        state = ScreenLockState.EnterOldState(showError = showError)
        stateLiveData.postValue(state)
    }

    fun goToEnterNewState() {
        // The delay leaves the completed input on screen briefly before the buffer is cleared for
        // the next step.
        viewModelScope.launch {
            // Clear UI for new state
            delay(250)
            clearPasscode()
            newPasscode?.let { CharArraysKt.clear(it) }
            newPasscode = null
            inputEnabled = true
            state = ScreenLockState.EnterNewState
            stateLiveData.postValue(state)
        }
    }

    fun goToConfirmNewState(showError: Boolean) {
        viewModelScope.launch {
            // Clear UI for new state
            delay(250)
            clearPasscode()
            inputEnabled = true
            state = ScreenLockState.ConfirmNewState(showError = showError)
            stateLiveData.postValue(state)
        }
    }

    /**
     * Unlike the other transitions this one is immediate and leaves input disabled.
     */
    fun goToDifficultyErrorState() {
        clearPasscode()
        state = ScreenLockState.DifficultyErrorState
        stateLiveData.postValue(state)
        inputEnabled = false
    }

    /**
     * The error state shows for 250 ms before resetState(true) returns to EnterOldState with the
     * error flag set.
     */
    fun goToEnterOldErrorState() {
        state = ScreenLockState.EnterOldErrorState
        stateLiveData.postValue(state)
        viewModelScope.launch {
            delay(250)
            resetState(true)
        }
    }

    /**
     * Input stays disabled for about 500 ms in total: 250 ms here plus 250 ms inside
     * goToConfirmNewState.
     */
    fun goToConfirmNewErrorState(e: Throwable?) {
        state = ScreenLockState.ConfirmNewErrorState(e)
        stateLiveData.postValue(state)
        viewModelScope.launch {
            delay(250)
            goToConfirmNewState(true)
        }
    }

    /**
     * inputEnabled is not restored here, so the completed state accepts no further input.
     */
    fun goToCompletedState() {
        viewModelScope.launch {
            delay(250)
            clearPasscode()
            oldPasscode?.let { CharArraysKt.clear(it) }
            oldPasscode = null
            newPasscode?.let { CharArraysKt.clear(it) }
            newPasscode = null
            state = ScreenLockState.CompletedState
            stateLiveData.postValue(state)
        }
    }

    fun clearPasscode() {
        CharArraysKt.clear(passcodeBuffer)
        passcodeLiveData.postValue(passcodeBuffer)
    }

    /**
     * Only the shared buffer is wiped here; oldPasscode and newPasscode are not cleared on this
     * path.
     */
    override fun onCleared() {
        super.onCleared()
        clearPasscode()
    }

    /**
     * showError on the entry states marks a retry after a rejected passcode; ConfirmNewErrorState
     * carries the failure, or null when the confirmation simply did not match.
     */
    sealed class ScreenLockState {
        data class EnterOldState(val showError: Boolean) : ScreenLockState() {
            override fun toString(): String {
                return "EnterOld(showError=$showError)"
            }
        }
        object EnterOldErrorState : ScreenLockState()
        object EnterNewState : ScreenLockState()
        data class ConfirmNewState(val showError: Boolean) : ScreenLockState() {
            override fun toString(): String {
                return "ConfirmNew(showError=$showError)"
            }
        }
        object DifficultyErrorState : ScreenLockState()
        data class ConfirmNewErrorState(val e: Throwable?) : ScreenLockState() {
            override fun toString(): String {
                return "ConfirmNewError(e=$e)"
            }
        }
        object CompletedState : ScreenLockState()
    }

    class PasscodeTextWatcher(private val viewModel: UpdateScreenLockViewModel) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing to do
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Nothing to do
        }

        /**
         * Only the final text is used; the whole Editable content replaces the buffer on every
         * edit.
         */
        override fun afterTextChanged(s: Editable) {
            viewModel.updatePassword(s)
        }
    }

    internal companion object {
        // Number of digits in a passcode
        private const val PASSCODE_SIZE = 6

        /**
         * Computed on first access and then reused.
         */
        val simpleName: String by lazy { UpdateScreenLockViewModel::class.java.simpleName }
    }
}
