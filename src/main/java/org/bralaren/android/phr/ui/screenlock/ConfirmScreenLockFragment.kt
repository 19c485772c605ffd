/*
 * Collects a six-digit PIN through an invisible text field and forwards the completed PIN to the
 * biometric update destination. The view model owns the entry state. Its text watcher, attached to
 * the hidden field, drives passcodeLiveData and stateLiveData. This fragment observes both to
 * repaint the dots and to switch between entry, error and completed handling. An error shows a
 * message and, after one second, asks the view model to return to entry, which re-arms the hidden
 * field; completion navigates at most once per entry, guarded by passcodeForwarded.
 */
package org.bralaren.android.phr.ui.screenlock

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import java.nio.CharBuffer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.screenlock.ConfirmScreenLockViewModel.ScreenLockState
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

/**
 * Asks for the PIN again and passes it on to the biometric update screen.
 */
class ConfirmScreenLockFragment : Fragment() {

    /**
     * Scoped to this fragment, so the entry state lives as long as the fragment and survives view
     * recreation and configuration changes.
     */
    private val viewModel by viewModels<ConfirmScreenLockViewModel> {
        ViewModelFactories.create(this)
    }

    /**
     * The real input target; the user never sees its text, only the dots that mirror it.
     */
    private lateinit var hiddenEditText: EditText
    private lateinit var dotViews: List<ImageView>

    private lateinit var titleView: TextView
    private lateinit var textView: TextView
    private lateinit var errorTextView: TextView
    private lateinit var dotsContainer: View

    // Set once the completed passcode has been handed on, so a returning view does not repeat it.
    private var passcodeForwarded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.screen_lock, container, false)

        hiddenEditText = view.findViewById(R.id.hidden_text_input)
        view.setBackgroundResource(0)
        dotViews = dotIds.map { view.findViewById<ImageView>(it) }
        titleView = view.findViewById(R.id.title_view)
        titleView.setText(R.string.screen_lock_biometric_auth_enter_pin)
        textView = view.findViewById(R.id.text_view)
        textView.setText(R.string.screen_lock_biometric_auth_enter_pin_explanation)
        errorTextView = view.findViewById(R.id.error_text_view)
        errorTextView.visibility = View.GONE
        dotsContainer = view.findViewById(R.id.dots_container)

        // Every dot starts in the empty colour until the first passcode update arrives.
        dotViews.forEach {
            (it.background as GradientDrawable).setColor(requireContext().getColor(R.color.ch_blue_gray_light))
        }

        // Hide unused UI
        view.findViewById<View>(R.id.use_biometric_button).visibility = View.GONE
        view.findViewById<View>(R.id.forgot_pin_button).visibility = View.GONE

        // Bound to viewLifecycleOwner, so the observers detach with the view and a recreated view
        // receives the latest state again.
        viewModel.stateLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                is ScreenLockState.EnterPasscodeState -> {
                    // Resets the guard so that the next completion is forwarded.
                    passcodeForwarded = false
                    setupHiddenInput()
                }
                is ScreenLockState.PasscodeErrorState -> {
                    showPasscodeError()
                }
                is ScreenLockState.CompletedState -> {
                    // When the view is recreated, for example on returning from the biometric
                    // screen, LiveData redelivers the last CompletedState; the fragment then
                    // resets to entry instead of navigating a second time.
                    if (passcodeForwarded) {
                        viewModel.goToEnterPasscode()
                    } else {
                        passcodeForwarded = true
                        navigateToBiometricUpdate(it.passcode)
                    }
                }
            }
        })
        viewModel.passcodeLiveData.observe(viewLifecycleOwner, Observer { passcode ->
            updatePasscodeDots(passcode)
        })
        return view
    }

    /**
     * The keyboard is hidden first so that it does not stay over the next screen; the PIN travels
     * as a char array under the "passcode" key.
     */
    fun navigateToBiometricUpdate(passcode: CharArray) {
        hideKeyboard()
        val bundle = Bundle().apply { putCharArray("passcode", passcode) }
        findNavController()
            .navigate(R.id.update_biometric_dest, bundle, this.defaultNavOptions)
    }

    /**
     * Re-arms entry: tapping the dots reopens the keyboard, the field is emptied and enabled, and
     * the view model's watcher is attached so that each keystroke reaches it.
     */
    fun setupHiddenInput() {
        dotsContainer.setOnClickListener { showKeyboard() }
        hiddenEditText.text.clear()
        hiddenEditText.isEnabled = true
        hiddenEditText.addTextChangedListener(viewModel.textWatcher)
        errorTextView.visibility = View.GONE
        showKeyboard()
    }

    fun hideKeyboard() {
        val imm = hiddenEditText.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_IMPLICIT_ONLY matches showKeyboard, which requests the keyboard with SHOW_IMPLICIT.
        imm.hideSoftInputFromWindow(hiddenEditText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun showKeyboard() {
        // The keyboard is requested only if the hidden field actually took focus; the soft-input
        // mode keeps it visible for the window.
        val isFocused = hiddenEditText.requestFocus()
        if (isFocused) {
            requireActivity().window
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val imm = hiddenEditText.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun showPasscodeError() {
        // Tapping the dots is disabled while the error shows, so the keyboard cannot be reopened
        // during the pause.
        dotsContainer.setOnClickListener(null)
        errorTextView.visibility = View.VISIBLE
        // Runs in the view model's scope, so the return to entry after 1000 ms still happens if
        // the view is destroyed during the pause.
        viewModel.viewModelScope.launch {
            delay(1000)
            viewModel.goToEnterPasscode()
        }
    }

    fun updatePasscodeDots(passcode: CharArray) {
        assert(passcode.size == 6)
        assert(dotViews.size == passcode.size)

        // Character.MIN_VALUE marks an unfilled slot: for ['4','7',MIN,MIN,MIN,MIN], dots 0 and 1
        // turn blue and dots 2 to 5 stay light.
        passcode.forEachIndexed { index, char ->
            val dot = dotViews[index]
            val background = dot.background as GradientDrawable
            if (char == Character.MIN_VALUE) {
                background.setColor(requireContext().getColor(R.color.ch_blue_gray_light))

            } else {
                background.setColor(requireContext().getColor(R.color.ch_blue))
                CharBuffer.allocate(1).put(char)
            }
        }
    }

    /**
     * Order matters: the entry at index i is the dot painted for passcode character i. The list is
     * initialised at construction, before onCreateView reads it.
     */
    private val dotIds = listOf(
        R.id.passcode_input_dot_0,
        R.id.passcode_input_dot_1,
        R.id.passcode_input_dot_2,
        R.id.passcode_input_dot_3,
        R.id.passcode_input_dot_4,
        R.id.passcode_input_dot_5,
    )
}
