/*
 * Runs a two-step creation flow for a six-character screen-lock passcode. Text typed into a field
 * reaches updatePasscodeDigits through the nested TextWatcher and fills a fixed buffer. A full
 * six-character entry calls completePasscode. The first entry is copied and checked for
 * difficulty, and a matching second entry is saved through the creator and then reported via
 * onPasscodeSaved. Each state change is posted to stateLiveData, and acceptingInput blocks typing
 * while a delayed transition or an error is showing.
 */
package org.bralaren.android.phr.ui.screenlock

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.screenlock.usecase.PasscodeValidator
import org.bralaren.android.phr.screenlock.usecase.ScreenLockCreator
import org.bralaren.android.phr.ui.screenlock.CreateScreenLockViewModel.PasscodeState.*
import org.bralaren.android.phr.util.CharArraysKt

class CreateScreenLockViewModel(
    private val createScreenLockUseCase: ScreenLockCreator,
    private val validatePasscodeDifficultyUseCase: PasscodeValidator
) : ViewModel() {

    enum class PasscodeState {
        ENTER,
        CONFIRM,
        ERROR,
        CONFIRM_WITH_ERROR,
        INSECURE_PASSWORD_NOTIFICATION,
        COMPLETED
    }

    companion object {
        private val LOG_TAG by lazy { CreateScreenLockViewModel::class.java.simpleName }
    }

    /**
     * Holds a copy of the first entry during confirmation and is null otherwise; completePasscode
     * throws if it is null in a confirm state.
     */
    var firstPasscode: CharArray? = null

    private var state = PasscodeState.ENTER
    val stateLiveData = MutableLiveData(state)

    val currentPasscode = CharArray(6)
    /**
     * Starts with its own array, but every later post sends currentPasscode itself, so observers
     * receive the same mutable buffer.
     */
    val currentPasscodeLiveData = MutableLiveData(CharArray(6))

    val textWatcher = PasscodeTextWatcher(this)

    private var acceptingInput = true

    var onPasscodeSaved : (CharArray) -> Unit = {}

    fun clearPasscode() {
        CharArraysKt.clear(currentPasscode)
        currentPasscodeLiveData.postValue(currentPasscode)
    }

    fun completePasscode() {
        acceptingInput = false
        when (state) {
            ENTER -> {
                // A copy is required because showConfirmState zeroes currentPasscode; without it
                // the confirm step would compare against an empty buffer.
                firstPasscode = currentPasscode.copyOf()
                viewModelScope.launch {
                    // acceptingInput stays false during this wait, so further typing is ignored
                    // until the next state re-enables it.
                    delay(250)
                    if (validatePasscodeDifficultyUseCase.isValidPasscode(
                            String(firstPasscode ?: CharArray(0))
                        )
                    ) {
                        showConfirmState()
                    } else {
                        showInsecurePasswordNotification()
                    }
                }
            }
            CONFIRM, CONFIRM_WITH_ERROR -> {
                if (firstPasscode?.contentEquals(currentPasscode)
                        ?: throw Exception("Invalid state exception")
                ) {
                    viewModelScope.launch {
                        // The same buffer is passed to the creator and the callback, and
                        // complete() zeroes it 250 ms later, so anything that keeps the array sees
                        // zeros afterwards.
                        savePasscode(currentPasscode)
                        delay(250)
                        complete()
                    }
                } else {
                    viewModelScope.launch {
                        // ERROR leaves input blocked and the buffer filled until
                        // showConfirmWithError or resetToEnter runs.
                        showError()
                    }
                }
            }
            else -> {
                throw Exception("Invalid state exception")
            }
        }
    }

    fun complete() {
        clearPasscode()
        firstPasscode?.let { CharArraysKt.clear(it) }
        firstPasscode = null
        state = COMPLETED
        stateLiveData.postValue(state)
        acceptingInput = false
    }

    fun showConfirmState() {
        clearPasscode()
        state = CONFIRM
        stateLiveData.postValue(state)
        acceptingInput = true
    }

    fun showConfirmWithError() {
        acceptingInput = true
        clearPasscode()
        state = CONFIRM_WITH_ERROR
        stateLiveData.postValue(state)
    }

    fun resetToEnter() {
        clearPasscode()
        firstPasscode?.let { CharArraysKt.clear(it) }
        firstPasscode = null
        state = ENTER
        stateLiveData.postValue(state)
        acceptingInput = true
    }

    fun showError() {
        state = ERROR
        stateLiveData.postValue(state)
        acceptingInput = false
    }

    fun reset() {
        resetToEnter()
    }

    suspend fun savePasscode(passcode: CharArray) {
        createScreenLockUseCase.createScreenLock(passcode)
        onPasscodeSaved(passcode)
    }

    override fun onCleared() {
        super.onCleared()
        clearPasscode()
    }

    fun showInsecurePasswordNotification() {
        clearPasscode()
        state = INSECURE_PASSWORD_NOTIFICATION
        stateLiveData.postValue(state)
        acceptingInput = false
    }

    /**
     * For "123" the buffer becomes 1,2,3 followed by three NUL chars. Only a length of exactly 6
     * completes, so a longer sequence copies its first six characters without completing.
     */
    fun updatePasscodeDigits(sequence: CharSequence) {
        if (!acceptingInput) {
            return
        }
        // Copy the typed digits; positions not yet typed are zeroed
        for (i in 0 until 6) {
            if (i >= sequence.length) {
                currentPasscode[i] = '\u0000'
            } else {
                currentPasscode[i] = sequence[i]
            }
        }
        currentPasscodeLiveData.postValue(currentPasscode)
        if (sequence.length == 6) {
            completePasscode()
        }
    }

    /**
     * Only afterTextChanged forwards the edited text; the other two callbacks do nothing.
     */
    class PasscodeTextWatcher(private val viewModel: CreateScreenLockViewModel) : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            viewModel.updatePasscodeDigits(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
}
