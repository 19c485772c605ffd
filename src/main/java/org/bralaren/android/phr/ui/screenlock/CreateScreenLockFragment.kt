/*
 * Drives the six-digit PIN creation screen in onboarding. A hidden text field takes the typed
 * digits, and its view-model-owned text watcher passes them to CreateScreenLockViewModel. That
 * view model sends back two LiveData streams: the current digits, drawn as coloured dots, and a
 * PasscodeState, which switches the titles, the error text and the keyboard. The activity-scoped
 * OnboardingViewModel receives the saved passcode and, once the state reaches COMPLETED, sets up
 * the user and data groups before navigation moves on. onCreateView sets the save callback and
 * resets the passcode view model before it subscribes to either stream.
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
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import java.nio.CharBuffer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard
import org.bralaren.android.phr.widget.DialogView.DialogViewBuilder
import androidx.fragment.app.Fragment

class CreateScreenLockFragment : Fragment() {
    companion object {
        private val simpleName: String by lazy { CreateScreenLockFragment::class.java.simpleName }
    }

    /**
     * Scoped to this fragment, so the enter and confirm progress lives only as long as this
     * screen, while onboardingViewModel is shared with the host activity so the passcode and
     * created user outlive it.
     */
    private val passcodeViewModel : CreateScreenLockViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    private val onboardingViewModel: OnboardingViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    /**
     * One dot per PIN digit, in display order; updatePasscodeDots indexes the resulting views by
     * digit position, so this list's length has to match the passcode array size.
     */
    private val dotIds = listOf(
        R.id.passcode_input_dot_0, R.id.passcode_input_dot_1,
        R.id.passcode_input_dot_2, R.id.passcode_input_dot_3, R.id.passcode_input_dot_4,
        R.id.passcode_input_dot_5
    )
    private lateinit var hiddenEditText: EditText
    private lateinit var dotViews: List<ImageView>

    /**
     * The keyboard is only forced visible when the hidden field actually takes focus, since the
     * keyboard is the only way to type into that invisible field.
     */
    private fun focusAndShowKeyboard() {
        if(hiddenEditText.requestFocus()) {
            requireActivity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            val imm = hiddenEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * A NUL character marks an empty slot: ['1','2',NUL,NUL,NUL,NUL] paints the first two dots
     * ch_blue and the last four ch_blue_gray_light. Each dot's background is cast to
     * GradientDrawable, so the layout must give every dot a shape drawable.
     */
    private fun updatePasscodeDots(passcode: CharArray) {
        // These are Kotlin/JVM asserts, checked only when JVM assertions are enabled.
        assert(passcode.size == 6)
        assert(dotViews.size == passcode.size)

        passcode.forEachIndexed{ i, c ->
            (dotViews[i].background as GradientDrawable).apply {
                if(c == '\u0000') {
                    setColor(requireContext().getColor(R.color.ch_blue_gray_light))
                } else {
                    setColor(requireContext().getColor(R.color.ch_blue))
                    CharBuffer.allocate(1).put(c)
                }
            }
        }
    }

    /**
     * Maps each PasscodeState to screen content; states that take input fall through to
     * focusAndShowKeyboard, while ERROR, INSECURE_PASSWORD_NOTIFICATION and COMPLETED return early
     * so the keyboard is not requested again.
     */
    private inner class PasscodeStateObserver(
        private val titleView: TextView,
        private val textView: TextView,
        private val errorTextView: TextView
    ) : Observer<CreateScreenLockViewModel.PasscodeState> {
        override fun onChanged(state: CreateScreenLockViewModel.PasscodeState) {
            when(state ?: return) {
                CreateScreenLockViewModel.PasscodeState.ENTER -> {
                    hiddenEditText.text.clear()
                    hiddenEditText.isEnabled = true
                    titleView.setText(R.string.create_pin)
                    textView.setText(R.string.create_pin_text)
                    errorTextView.visibility = View.INVISIBLE
                }
                CreateScreenLockViewModel.PasscodeState.CONFIRM -> {
                    hiddenEditText.text.clear()
                    hiddenEditText.isEnabled = true
                    titleView.setText(R.string.confirm_pin)
                    textView.setText(R.string.confirm_pin_text)
                    errorTextView.visibility = View.INVISIBLE
                }
                // ERROR leaves the mismatched digits and the field as they are; 200 ms later the
                // view model moves to CONFIRM_WITH_ERROR, which clears the field but keeps the
                // error text visible.
                CreateScreenLockViewModel.PasscodeState.ERROR -> {
                    titleView.setText(R.string.confirm_pin)
                    textView.setText(R.string.confirm_pin_text)
                    errorTextView.visibility = View.VISIBLE

                    passcodeViewModel.viewModelScope.launch {
                        delay(200)
                        passcodeViewModel.showConfirmWithError()
                    }
                    return
                }
                CreateScreenLockViewModel.PasscodeState.CONFIRM_WITH_ERROR -> {
                    hiddenEditText.text.clear()
                    hiddenEditText.isEnabled = true
                    titleView.setText(R.string.confirm_pin)
                    textView.setText(R.string.confirm_pin_text)
                    errorTextView.visibility = View.VISIBLE
                }
                // The dialog cannot be cancelled, so the user must pick a button: one returns to
                // ENTER after 100 ms, the other moves on to CONFIRM with the same PIN.
                CreateScreenLockViewModel.PasscodeState.INSECURE_PASSWORD_NOTIFICATION -> {
                    DialogViewBuilder(requireContext()).apply {
                        setTitleText(getString(R.string.screen_lock_insecure_pin_alert_title))
                        setMessageText(getString(R.string.screen_lock_insecure_pin_alert_body))
                        setNegativeButton(R.string.screen_lock_insecure_pin_alert_positive_cta) {
                            passcodeViewModel.viewModelScope.launch {
                                delay(100)
                                passcodeViewModel.resetToEnter()
                            }
                        }
                        setPositiveButton(R.string.screen_lock_insecure_pin_alert_negative_cta) {
                            passcodeViewModel.viewModelScope.launch {
                                passcodeViewModel.showConfirmState()
                            }
                        }
                        setCancelable(false)
                        show()
                    }
                    return
                }
                // The field is disabled so no further digits arrive while the onboarding steps
                // below run one after another in the view model's scope.
                CreateScreenLockViewModel.PasscodeState.COMPLETED -> {
                    hiddenEditText.isEnabled = false
                    titleView.setText(R.string.confirm_pin)
                    textView.setText(R.string.confirm_pin_text)
                    errorTextView.visibility = View.INVISIBLE
                    val context = requireContext()
                    passcodeViewModel.viewModelScope.launch {
                        // A user is only created when getCurrentUser returns null, so an existing
                        // user is kept.
                        if(onboardingViewModel.getCurrentUser() == null) {
                            onboardingViewModel.createUser()
                        }
                        onboardingViewModel.createRootReadDataGroup()
                        onboardingViewModel.createWriteDataGroup()
                        onboardingViewModel.createReadGroupForCurrentUser()
                        onboardingViewModel.generateSeamlessAuthorizationFlowIntentIfNeeded(context, 20000L)
                        // This coroutine runs in the view model's scope, which can outlive the
                        // fragment's view; when the view is already gone, navigation is skipped
                        // instead of calling findNavController on a fragment without a view.
                        if(view == null) return@launch
                        val navOptions = navOptions { SlideAnimOptions.INSTANCE.configure(this) }
                        // Example: isDeviceLocked returning true leads to hasBiometricAction, and
                        // false leads to noBiometricAction.
                        val directions =  when(onboardingViewModel.isDeviceLocked(context)) {
                            true -> BiometricChoiceDirections.hasBiometricAction()
                            false -> BiometricChoiceDirections.noBiometricAction()
                        }

                        findNavController().navigate(directions, navOptions)
                    }
                    return
                }
                else -> return
            }
            // Only states that accept input bring the keyboard back up
            focusAndShowKeyboard()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.screen_lock, container, false)
        hiddenEditText = v.findViewById(R.id.hidden_text_input)
        // The watcher belongs to the view model, so typed digits go straight into it; the fragment
        // only reads the results back through LiveData.
        hiddenEditText.addTextChangedListener(passcodeViewModel.textWatcher)
        dotViews = dotIds.map { v.findViewById<ImageView>(it) }

        val titleView = v.findViewById<TextView>(R.id.title_view)
        val textView = v.findViewById<TextView>(R.id.text_view)
        val errorTextView = v.findViewById<TextView>(R.id.error_text_view)
        v.findViewById<View>(R.id.button_container).visibility = View.GONE
        v.findViewById<View>(R.id.fake_toolbar).visibility = View.VISIBLE
        // The view model calls this with the passcode it saves, and handing it to the
        // activity-scoped view model keeps it available after this screen is gone.
        passcodeViewModel.onPasscodeSaved = { passcode ->
            onboardingViewModel.setPasscode(passcode)
        }
        // Reset before observing, so the observers start from fresh view-model state and not from
        // what is left of an earlier view of this fragment.
        passcodeViewModel.reset()
        // viewLifecycleOwner ties both subscriptions to the view, so they stop when the view is
        // destroyed and are not duplicated when the view is recreated.
        passcodeViewModel.stateLiveData.observe(
            viewLifecycleOwner,
            PasscodeStateObserver(titleView, textView, errorTextView)
        )
        passcodeViewModel.currentPasscodeLiveData.observe(viewLifecycleOwner, Observer { passcode ->
            updatePasscodeDots(passcode)
        })
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
