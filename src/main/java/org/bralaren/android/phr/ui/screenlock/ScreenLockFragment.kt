/*
 * Runs a six-digit PIN and biometric unlock screen. The fragment inflates the layout and observes
 * two LiveData streams from its view model. The state stream is mapped to one UI action per state:
 * enabling the hidden text field, opening a BiometricPrompt, or showing a dialog or inline error.
 * The passcode stream repaints the dots. Most dialog buttons do not change the screen themselves;
 * they call view-model transitions such as goToEnterPasscode, and the resulting state comes back
 * through the observer. At most one dialog is held at a time, the paused flag keeps new dialogs
 * from appearing while the fragment is not resumed, and onResume restarts the flow through
 * initializeState.
 */
package org.bralaren.android.phr.ui.screenlock

import android.content.Context
import timber.log.Timber
import android.os.Bundle
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import android.graphics.drawable.GradientDrawable
import java.nio.CharBuffer
import java.util.concurrent.Executors
import javax.crypto.Cipher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.screenlock.ScreenLockBackoff
import org.bralaren.android.phr.widget.DialogView
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class ScreenLockFragment : Fragment() {

    /**
     * The single dialog currently on screen. showDialog dismisses it before replacing it, and
     * onPause and onResume dismiss it too.
     */
    private var dialog: AlertDialog? = null
    /**
     * True between onPause and onResume. While it is set, showDialog still dismisses the old
     * dialog but neither stores nor shows the new one.
     */
    private var paused: Boolean = false
    /**
     * The most recent prompt built by showBiometricAuthPrompt. enablePasscodeEntry cancels and
     * clears it; onPause only cancels it.
     */
    var biometricPrompt: BiometricPrompt? = null
    private val biometricExecutor = Executors.newSingleThreadExecutor()
    /**
     * Scoped to this fragment, so its state and viewModelScope outlive the view. The delayed
     * transitions launched there keep running after the view is gone.
     */
    private val viewModel: ScreenLockViewModel by viewModels { ViewModelFactories.create(this) }

    /**
     * Invisible input that receives the typed digits. It is enabled only for passcode entry and
     * disabled while biometrics are in use.
     */
    private lateinit var hiddenEditText: EditText

    /**
     * One dot per passcode position, in dotIds order. It is filled in onCreateView, so it must not
     * be read before the view exists.
     */
    private lateinit var dotViews: List<ImageView>

    private lateinit var textView: TextView
    private lateinit var titleView: TextView
    private lateinit var errorTextView: TextView
    /**
     * Must be assigned by the host before a SignedOutState, CompletedState or forgot-PIN reset
     * occurs; reading an unassigned lateinit throws.
     */
    lateinit var delegate: ScreenLockDelegate
    private lateinit var dotsContainer: View
    private lateinit var useBiometricButton: View

    /**
     * The order matters: passcode index i is drawn on the dot with id dotIds[i].
     */
    private val dotIds: List<Int>

    /**
     * Callbacks to the host. onSignOut runs from the forced sign-out dialog and the forgot-PIN
     * reset button; onBiometricReset runs when the lock flow reaches CompletedState.
     */
    interface ScreenLockDelegate {
        fun onSignOut()
        fun onBiometricReset()
    }

    init {
        dotIds = listOf(
            R.id.passcode_input_dot_0, R.id.passcode_input_dot_1, R.id.passcode_input_dot_2,
            R.id.passcode_input_dot_3, R.id.passcode_input_dot_4, R.id.passcode_input_dot_5,
        )
    }


    /**
     * Handles BiometricDeactivatedState. It turns off tap-to-type and hides the biometric button,
     * then shows a non-cancelable dialog whose only button moves to passcode entry.
     */
    private fun showBiometricDisabled() {
        dotsContainer.setOnClickListener(null)
        useBiometricButton.visibility = View.GONE
        DialogView.DialogViewBuilder(requireContext()).apply {
            setTitleText(getString(R.string.screen_lock_biometric_auth_invalidated_title))
            setMessageText(getString(R.string.screen_lock_biometric_auth_exceed_max_attempts))
            setNegativeButton(R.string.screen_lock_biometric_auth_enter_pin) {
                // Launched in viewModelScope, so the pending transition is not tied to the
                // fragment's view lifecycle.
                viewModel.viewModelScope.launch {
                    delay(100)
                    viewModel.goToEnterPasscode()
                }
            }
            setCancelable(false)
        }.create().also {
            showDialog(it)
        }
    }

    /**
     * Maps a BiometricPrompt error code to a next step. ERROR_CANCELED offers a retry through
     * goToEnterBiometric or a switch to the PIN. Both lockout codes offer only the PIN. The
     * negative button goes straight to the PIN. Any other code shows the system message with a
     * retry that reopens the prompt directly. Tapping the dots is disabled first in every case.
     */
    private fun showBiometricError(errorCode: Int, errorString: CharSequence) {
        dotsContainer.setOnClickListener(null)

        when (errorCode) {
            BiometricPrompt.ERROR_CANCELED -> {
                Timber.d("Showing error dialog")
                DialogView.DialogViewBuilder(requireContext()).apply {
                    setTitleText(getString(R.string.add_biometric_auth_failure_title))
                    setMessageText(getString(R.string.add_biometric_auth_failure_text))
                    setNegativeButton(R.string.add_biometric_auth_try_again) {
                        viewModel.viewModelScope.launch {
                            delay(100)
                            viewModel.goToEnterBiometric()
                        }
                    }
                    setPositiveButton(R.string.add_biometric_auth_cancel) {
                        viewModel.viewModelScope.launch {
                            viewModel.goToEnterPasscode()
                        }
                    }
                    setCancelable(false)
                }.create().also {
                    showDialog(it)
                }
            }

            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT ->
                DialogView.DialogViewBuilder(requireContext()).apply {
                    // The system-supplied error text becomes the title, and the fixed string
                    // explains the fallback to the PIN.
                    setTitleText(errorString)
                    setMessageText(
                        getString(R.string.screen_lock_biometric_attemps_exceeded_try_pin)
                    )
                    setPositiveButton(R.string.generic_ok) {
                        viewModel.viewModelScope.launch {
                            delay(100)
                            viewModel.goToEnterPasscode()
                        }
                    }
                    setCancelable(false)
                }.create().also {
                    showDialog(it)
                }

            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                // The user chose to enter the PIN instead
                viewModel.viewModelScope.launch {
                    viewModel.goToEnterPasscode()
                }
            }

            else -> {
                DialogView.DialogViewBuilder(requireContext()).apply {
                    setTitleText(errorString)
                    setMessageText(getText(R.string.add_biometric_auth_error_text))
                    setNegativeButton(R.string.add_biometric_auth_try_again) {
                        viewModel.viewModelScope.launch {
                            delay(100)
                            // Unlike the ERROR_CANCELED branch, this retry reopens the prompt
                            // without going through a view-model state change.
                            showBiometricAuthPrompt()
                        }
                    }
                    setPositiveButton(R.string.add_biometric_auth_cancel) {
                        viewModel.viewModelScope.launch {
                            viewModel.goToEnterPasscode()
                        }
                    }
                    setCancelable(false)
                }.create().also {
                    showDialog(it)
                }
            }
        }

    }

    /**
     * Always dismisses the previous dialog, even when paused, so no stale dialog survives. The new
     * dialog is dropped when paused; the state is rebuilt by initializeState on resume anyway.
     */
    private fun showDialog(alertDialog: AlertDialog) {
        Timber.d("ScreenLockFragment.showDialog")
        dialog?.dismiss()
        if (!paused) {
            dialog = alertDialog
            dialog?.show()
        }
    }

    /**
     * Non-cancelable notice with a single OK button; nothing here changes state when it is
     * dismissed.
     */
    private fun showNetworkRequiredError() {
        MessageDialog.MessageDialogBuilder(requireContext()).apply {
            setTitleResId(R.string.screen_lock_network_connection_required_error_title)
            setMessageResId(R.string.screen_lock_network_connection_required_error_body)
            setButtonText(R.string.generic_ok)
            setCancelable(false)
        }.create().also {
            showDialog(it)
        }
    }

    /**
     * Shows when PIN entry reopens, formatted in the system time zone. A backoff under one day
     * shows only a time; longer backoffs show date and time, so a 30-minute backoff reads as a
     * clock time and a 2-day backoff as a full date. It then waits the remaining milliseconds,
     * computed as the reattempt time minus SynchronizedTime's current time, before returning to
     * passcode entry.
     */
    private fun showPersistentBackoffError(backoff: ScreenLockBackoff) {
        val format = if (backoff.currentPinBackoffDuration < Duration.ofDays(1L)) {
            DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM)
        } else DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG)
        val durationText = format.format(DateTimeUtils.toInstant(backoff.canReattemptPinAfter).atZone(ZoneId.systemDefault()))
        val string = requireContext().getString(
            R.string.screen_lock_passcode_disabled_persistent_message,
            durationText
        )
        // Removing the listener stops a tap on the dots from opening the keyboard during the
        // backoff.
        dotsContainer.setOnClickListener(null)
        errorTextView.text = string
        errorTextView.visibility = View.VISIBLE
        viewModel.viewModelScope.launch {
            delay((backoff.canReattemptPinAfter.time - SynchronizedTime.getTimeOrNull()?.time!!))
            viewModel.goToEnterPasscode()
        }
    }

    /**
     * The keyboard is hidden first so it does not cover the dialog. The OK button hands off to the
     * host's onSignOut.
     */
    private fun showForcedSignOutError() {
        hideSoftKeyboard()
        MessageDialog.MessageDialogBuilder(requireContext()).apply {
            setMessageResId(R.string.screen_lock_forced_to_sign_out)
            setButtonText(R.string.generic_ok)
            setOnClick {
                delegate.onSignOut()
            }
            setCancelable(false)
        }.create().also {
            showDialog(it)
        }
    }

    /**
     * Picks the largest nonzero whole unit: days, else hours, else minutes, each with a singular
     * or plural string. Because toHours and toDays truncate, a 90-minute backoff gives toDays 0
     * and toHours 1, so it reads as "1" with the hours-singular string. A 45-minute backoff falls
     * through to the minutes plural with "45".
     */
    private fun formatBackoffMessage(backoff: ScreenLockBackoff): String {
        val (durationUnit, durationAmount) = backoff.currentPinBackoffDuration
            .let { duration ->
                val totalMinutes = duration.toMinutes()
                val totalHours = duration.toHours().toInt()
                val totalDays = duration.toDays().toInt()
                when {
                    totalDays != 0 ->
                        (if (totalDays == 1) R.string.screen_lock_passcode_backoff_duration_days_singular else R.string.screen_lock_passcode_backoff_duration_days_plural) to totalDays
                            .toString()
                    totalHours != 0 ->
                        (if (totalHours == 1) R.string.screen_lock_passcode_backoff_duration_hours_singular else R.string.screen_lock_passcode_backoff_duration_hours_plural) to totalHours
                            .toString()

                    else ->
                        (if (totalMinutes.toInt() == 1) R.string.screen_lock_passcode_backoff_duration_minutes_singular else R.string.screen_lock_passcode_backoff_duration_minutes_plural) to totalMinutes.toString()
                }
            }
        // The remaining-attempts sentence is added only when 0 to 5 attempts are left; otherwise
        // that format argument is empty.
        val remainingPinAttempts =
            if (0 <= backoff.pinAttemptsRemaining && backoff.pinAttemptsRemaining <= 5) {
                requireContext().getString(
                    R.string.screen_lock_passcode_backoff_additional_text_attempt_remaining,
                    backoff.pinAttemptsRemaining.toString()
                )
            } else {
                ""
            }

        // The chosen unit string is the format, with arguments in this order: consecutive
        // failures, amount, remaining-attempts text.
        return requireContext().getString(
            durationUnit,
            backoff.consecutivePinAttemptFailures.toString(),
            durationAmount,
            remainingPinAttempts
        )
    }

    /**
     * Shared handler for exceptions thrown while setting up the prompt. The exception's localized
     * message is appended under the generic error text when it has one. Retry reopens the prompt,
     * and the other button goes to the PIN.
     */
    private fun onAuthException(exception: Throwable) {
        Timber.e(exception)

        val localizedMessage = exception.localizedMessage
        val errorMessage: CharSequence = if (localizedMessage == null) {
            getText(R.string.add_biometric_auth_error_text)
        } else {
            "${getText(R.string.add_biometric_auth_error_text)}\nError: ${localizedMessage}"
        }
        DialogView.DialogViewBuilder(requireContext()).apply {
            setTitleResId(R.string.add_biometric_auth_error_title)
            setMessageText(errorMessage)
            setNegativeButton(R.string.add_biometric_auth_try_again) {
                viewModel.viewModelScope.launch {
                    delay(100)
                    showBiometricAuthPrompt()
                }
            }
            setPositiveButton(R.string.screen_lock_biometric_auth_enter_pin) {
                viewModel.viewModelScope.launch {
                    delay(100)
                    viewModel.goToEnterPasscode()
                }
            }
            setCancelable(false)
        }.create().also {
            showDialog(it)
        }
    }

    /**
     * On the first report of a backoff, a one-time dialog explains it. The inline message and the
     * timed return to passcode entry are set up on every report.
     */
    private fun showBackoff(firstTime: Boolean, backoff: ScreenLockBackoff) {
        if (firstTime) {
            val message = formatBackoffMessage(backoff)
            MessageDialog.MessageDialogBuilder(requireContext()).apply {
                setMessageText(message)
                setButtonText(R.string.generic_ok)
                setCancelable(false)
            }.create().also {
                showDialog(it)
            }
        }
        showPersistentBackoffError(backoff)
    }

    /**
     * Builds the prompt text and gets the callback from the view model. It then asks the view
     * model for the cipher and authenticates with it wrapped in a CryptoObject, so a successful
     * match unlocks that cipher. A KeyPermanentlyInvalidatedException moves to the
     * invalid-biometric state and stops. Every other failure is rethrown to the outer catch and
     * shown by onAuthException.
     */
    fun showBiometricAuthPrompt() {
        viewModel.viewModelScope.launch {
            try {
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.screen_lock_biometric_auth_prompt_title))
                    .setSubtitle(getString(R.string.screen_lock_biometric_auth_prompt_subtitle))
                    .setNegativeButtonText(getText(R.string.screen_lock_biometric_auth_enter_pin))
                    .build()

                // The lambda reads biometricPrompt when it runs, so it cancels whichever prompt is
                // current at that time; when it is invoked is up to the view model.
                val callback = viewModel.createBiometricCallback() {
                    viewModel.viewModelScope.launch {
                        biometricPrompt?.cancelAuthentication()
                    }
                }

                // One single-thread executor runs the callback for every prompt. The prompt is
                // kept in biometricPrompt so onPause and enablePasscodeEntry can cancel it.
                val prompt = BiometricPrompt(
                    this@ScreenLockFragment,
                    biometricExecutor,
                    callback,
                )
                // Stored before authenticate is called, so onPause and enablePasscodeEntry can
                // cancel the prompt as soon as it is shown.
                biometricPrompt = prompt

                val cipher: Cipher = try {
                    viewModel.getBiometricCipher()
                } catch (t: Throwable) {
                    // Android raises this when the keystore key can no longer be used, for example
                    // after biometric enrollment changes; retrying would fail the same way.
                    if (t is KeyPermanentlyInvalidatedException) {
                        viewModel.goToBiometricInvalid()
                        return@launch
                    }
                    throw t
                }
                prompt.authenticate(
                    promptInfo,
                    BiometricPrompt.CryptoObject(cipher),
                )
            } catch (t: Throwable) {
                Timber.e(t)
                onAuthException(t)
            }
        }
    }

    /**
     * Shows the mismatch message for one second, then returns to biometric entry. That state
     * reaches resetPasscodeInput through the observer, which reopens the prompt.
     */
    fun showBiometricIncorrect() {
        dotsContainer.setOnClickListener(null)
        errorTextView.setText(R.string.biometric_match_error_text)
        errorTextView.visibility = View.VISIBLE
        viewModel.viewModelScope.launch {
            delay(1000)
            viewModel.goToEnterBiometric()
        }
    }

    /**
     * Same layout as showBiometricDisabled but with the invalidated-key text. Biometrics are
     * hidden, and the only way forward is the PIN.
     */
    fun showBiometricInvalid() {
        dotsContainer.setOnClickListener(null)
        useBiometricButton.visibility = View.GONE
        DialogView.DialogViewBuilder(requireContext()).apply {
            setTitleText(getString(R.string.screen_lock_biometric_auth_invalidated_title))
            setMessageText(getString(R.string.screen_lock_biometric_auth_invalidated_text))
            setNegativeButton(R.string.screen_lock_biometric_auth_enter_pin) {
                viewModel.viewModelScope.launch {
                    delay(100)
                    viewModel.goToEnterPasscode()
                }
            }
            setCancelable(false)
        }.create().also {
            showDialog(it)
        }
    }

    /**
     * Acts only if the hidden field accepts focus. It sets the window's soft-input mode and also
     * requests the keyboard explicitly.
     */
    fun showSoftKeyboard() {
        if (hiddenEditText.requestFocus()) {
            requireActivity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            val imm = hiddenEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT)
        }

    }

    /**
     * Shows the PIN mismatch for one second. goToEnterPasscode then leads through the observer to
     * enablePasscodeEntry, which clears the field and hides this message.
     */
    fun showPasscodeError() {
        dotsContainer.setOnClickListener(null)
        errorTextView.setText(R.string.pin_match_error_text)
        errorTextView.visibility = View.VISIBLE
        viewModel.viewModelScope.launch {
            delay(1000)
            viewModel.goToEnterPasscode()
        }
    }

    /**
     * A NUL character marks an unfilled position and gets the light color; any other character
     * fills the dot in blue. For example, a passcode holding '1', '2' and four NULs colors the
     * first two dots. Each dot background must be a GradientDrawable, or the cast throws.
     */
    fun updateDots(passcode: CharArray) {
        assert(passcode.size == 6)
        assert(dotViews.size == passcode.size)

        for (idx in passcode.indices) {
            val char = passcode[idx]
            val shape =
                (dotViews[idx].background as GradientDrawable)
            if (char == '\u0000') {
                shape.setColor(requireContext().getColor(R.color.ch_blue_gray_light))
                continue
            }
            shape.setColor(requireContext().getColor(R.color.ch_blue))
            CharBuffer.allocate(1).put(char)
        }
    }

    /**
     * Runs on CompletedState: the keyboard is hidden before the host is told through
     * onBiometricReset.
     */
    fun onLockFlowCancelled() {
        hideSoftKeyboard()
        delegate.onBiometricReset()
    }

    /**
     * Looks up the views, fixes the title and explanation text, and paints every dot empty. It
     * then attaches both observers and configures the biometric and forgot-PIN buttons.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View
        view = inflater.inflate(R.layout.screen_lock, container, false)!!
        hiddenEditText = view.findViewById(R.id.hidden_text_input)
        // Resource id 0 clears the root view's background.
        view.setBackgroundResource(0)
        dotViews = dotIds.map {
            view.findViewById<ImageView>(it)
        }
        titleView = view.findViewById(R.id.title_view)
        titleView.setText(R.string.screen_lock_biometric_auth_enter_pin)
        textView = view.findViewById(R.id.text_view)
        textView.setText(R.string.screen_lock_biometric_auth_enter_pin_explanation)
        errorTextView = view.findViewById(R.id.error_text_view)
        errorTextView.visibility = View.GONE
        dotsContainer = view.findViewById(R.id.dots_container)
        useBiometricButton = view.findViewById(R.id.use_biometric_button)
        // Every dot starts in the empty color until the first passcode value arrives.
        dotViews.forEach { dotView ->
            val ch_blue_gray_light = requireContext().getColor(R.color.ch_blue_gray_light)
            (dotView.background as GradientDrawable).apply {
                setColor(ch_blue_gray_light)
            }
        }

            // Observed with the fragment as lifecycle owner. Each new state replaces the current
            // UI mode; states not listed are ignored.
            viewModel.stateLiveData.observe(
                this,
                Observer { state: ScreenLockViewModel.ScreenLockState ->
                    when (state) {
                        is ScreenLockViewModel.ScreenLockState.PasscodeEntryState -> {
                            enablePasscodeEntry()
                        }
                        is ScreenLockViewModel.ScreenLockState.BiometricEnterState -> {
                            resetPasscodeInput()
                        }
                        is ScreenLockViewModel.ScreenLockState.BiometricError -> {
                            showBiometricError(state.errorCode, state.errorString)
                        }
                        is ScreenLockViewModel.ScreenLockState.BiometricInvalidState -> {
                            showBiometricInvalid()
                        }
                        is ScreenLockViewModel.ScreenLockState.PasscodeErrorState -> {
                            showPasscodeError()
                        }
                        is ScreenLockViewModel.ScreenLockState.BiometricIncorrectState -> {
                            showBiometricIncorrect()
                        }
                        is ScreenLockViewModel.ScreenLockState.CompletedState -> {
                            onLockFlowCancelled()
                        }
                        is ScreenLockViewModel.ScreenLockState.BackoffRequired -> showBackoff(
                            state.firstTime,
                            state.backoff
                        )
                        is ScreenLockViewModel.ScreenLockState.NetworkConnectionRequiredState -> {
                            showNetworkRequiredError()
                        }
                        is ScreenLockViewModel.ScreenLockState.BiometricDeactivatedState -> {
                            showBiometricDisabled()
                        }
                        is ScreenLockViewModel.ScreenLockState.SignedOutState -> {
                            showForcedSignOutError()
                        }
                        else -> {
                            // noop
                        }
                    }
                })
            viewModel.passcodeLiveData.observe(
                this,
                Observer { passcode ->
                    updateDots(passcode)
                }
            )

            // hasBiometricAuthEnabled is called inside a coroutine, so the biometric button starts
            // in its layout default until the check returns. The forgot-PIN listener is attached
            // only after this check too, since it sits in the same coroutine.
            viewModel.viewModelScope.launch {
                if (viewModel.hasBiometricAuthEnabled()) {
                    useBiometricButton.visibility = View.VISIBLE
                    useBiometricButton.setOnClickListener {
                        resetPasscodeInput()
                    }
                } else {
                    useBiometricButton.visibility = View.GONE
                }

                view.findViewById<View>(R.id.forgot_pin_button)
                    .setOnClickListener {
                        DialogView.DialogViewBuilder(requireContext()).apply {
                            setTitleText(getString(R.string.screen_lock_sign_out_message_title))
                            setMessageText(getString(R.string.screen_lock_sign_out_message_body))
                            // The field is disabled before the host signs out, so no further
                            // digits reach the watcher. The other button has no listener and just
                            // closes the dialog.
                            setNegativeButton(R.string.generic_reset) {
                                hiddenEditText.isEnabled = false
                                delegate.onSignOut()
                            }
                            setPositiveButton(R.string.account_summary_sign_out_prompt_negative_button, null)
                            setCancelable(false)
                        }.create().also {
                            showDialog(it)
                        }
                    }
            }
            return view
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The executor is shut down only when the activity is finishing rather than recreating.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A prompt open across a configuration change still reports to this executor.
        if (!requireActivity().isChangingConfigurations) biometricExecutor.shutdown()
    }

    /**
     * The flag is set before the dialog is dismissed, so dialogs triggered by later states are
     * held back. The open prompt and the keyboard are dropped with the screen.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        biometricPrompt?.cancelAuthentication()

        dialog?.dismiss()
        hideSoftKeyboard()
        Timber.d("ScreenLockFragment.onPause")
    }

    /**
     * Any leftover dialog is cleared and paused is reset before initializeState, so dialogs raised
     * by the state it emits are actually shown.
     */
    override fun onResume() {
        super.onResume()
        dialog?.dismiss()
        hideSoftKeyboard()

        paused = false
        Timber.d("ScreenLockFragment.onResume")
        viewModel.initializeState()
    }

    /**
     * Switches to biometric entry. The field is cleared and disabled so typed digits are ignored,
     * then the prompt is opened.
     */
    fun resetPasscodeInput() {
        hiddenEditText.text.clear()
        hiddenEditText.isEnabled = false
        dialog?.dismiss()
        showBiometricAuthPrompt()
    }

    /**
     * Switches to PIN entry. The prompt is cancelled and dropped, the field is emptied, enabled
     * and connected to the view model's watcher, and the error is hidden. The keyboard opens now
     * and again whenever the dots are tapped.
     */
    fun enablePasscodeEntry() {
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
        dialog?.dismiss()
        dotsContainer.setOnClickListener {
            showSoftKeyboard()
        }
        hiddenEditText.text.clear()
        hiddenEditText.isEnabled = true
        hiddenEditText.addTextChangedListener(viewModel.passcodeTextWatcher)
        errorTextView.visibility = View.GONE
        showSoftKeyboard()
    }

    /**
     * HIDE_IMPLICIT_ONLY hides the keyboard only when it was not shown by an explicit request.
     */
    fun hideSoftKeyboard() {
        val imm = hiddenEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(hiddenEditText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
