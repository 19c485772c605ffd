/*
 * Runs the passcode change screen, where the user types the old passcode, then a new one, then the
 * new one again, into a hidden text field whose edits go to the view model's text watcher. The
 * view model reports a screen state and the current passcode characters through LiveData. The
 * fragment turns each state into title, body and error text, enables or clears the hidden field,
 * and opens the weak-passcode dialog or the completion dialog. The passcode characters recolor six
 * dots, and the completion dialog's OK button leaves the screen by popping the back stack.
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
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.nio.CharBuffer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard
import org.bralaren.android.phr.widget.DialogView

internal class UpdateScreenLockFragment : Fragment() {

    companion object {
        private val tag by lazy { UpdateScreenLockFragment::class.java.simpleName }
    }

    /**
     * Created through the shared factory and tied to this fragment's lifetime, so the state
     * survives view re-creation while the fragment stays.
     */
    private val viewModel: UpdateScreenLockViewModel by viewModels { ViewModelFactories.create(this) }
    /**
     * Takes the typed digits; the visible dots only mirror what the view model derives from this
     * field's edits.
     */
    private lateinit var hiddenEditText: EditText
    private val dotIds = listOf(
        R.id.passcode_input_dot_0,
        R.id.passcode_input_dot_1,
        R.id.passcode_input_dot_2,
        R.id.passcode_input_dot_3,
        R.id.passcode_input_dot_4,
        R.id.passcode_input_dot_5,
    )
    /**
     * Filled in the same order as dotIds, so index i of a passcode array colors dot i.
     */
    private lateinit var dotViews: List<ImageView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.screen_lock, container, false)
        rootView.setBackgroundColor(requireContext().getColor(R.color.white))
        hiddenEditText = rootView.findViewById(R.id.hidden_text_input)
        hiddenEditText.addTextChangedListener(viewModel.textWatcher)
        dotViews = dotIds.map { rootView.findViewById<ImageView>(it) }

        val titleView: TextView = rootView.findViewById(R.id.title_view)
        val textView: TextView = rootView.findViewById(R.id.text_view)
        val errorTextView: TextView = rootView.findViewById(R.id.error_text_view)

        val buttonLayout = rootView.findViewById<View>(R.id.button_container)
        // The shared screen lock layout carries a button row that this screen never uses.
        buttonLayout.visibility = View.GONE

        // Called before the observers attach, so the observers work from the reset state.
        viewModel.reset()
        // Plain entry states clear the field, re-enable it and fall through to showKeyboard.
        // Error, dialog and completed states return early, leaving the typed text and keyboard as
        // they are.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UpdateScreenLockViewModel.ScreenLockState.EnterNewState -> {
                    hiddenEditText.text.clear()
                    hiddenEditText.isEnabled = true
                    titleView.setText(R.string.new_passcode_title)
                    textView.setText(R.string.new_passcode_text)
                    errorTextView.visibility = View.INVISIBLE
                }
                is UpdateScreenLockViewModel.ScreenLockState.EnterOldErrorState -> {
                    titleView.setText(R.string.update_passcode_title)
                    textView.setText(R.string.update_passcode_text)
                    errorTextView.setText(R.string.pin_match_error_text)
                    errorTextView.visibility = View.VISIBLE
                    return@observe
                }
                is UpdateScreenLockViewModel.ScreenLockState.EnterOldState -> {
                    hiddenEditText.text.clear()
                    hiddenEditText.isEnabled = true
                    titleView.setText(R.string.update_passcode_title)
                    textView.setText(R.string.update_passcode_text)
                    // The same state type can mark a retry, so the error line shows only when
                    // showError is set.
                    errorTextView.visibility = if (state.showError) View.VISIBLE else View.INVISIBLE
                }
                is UpdateScreenLockViewModel.ScreenLockState.DifficultyErrorState -> {
                    // Shown when the new passcode is judged too weak. It cannot be cancelled, so
                    // the user must pick one of the two buttons to leave it.
                    val builder = DialogView.DialogViewBuilder(requireContext())
                    builder.setTitleText(getString(R.string.screen_lock_insecure_pin_alert_title))
                    builder.setMessageText(getString(R.string.screen_lock_insecure_pin_alert_body))
                    builder.setNegativeButton(R.string.screen_lock_insecure_pin_alert_positive_cta) {
                        viewModel.viewModelScope.launch {
                            // This button sends the user back to enter a new passcode after a 100
                            // ms pause.
                            delay(100)
                            viewModel.goToEnterNewState()
                        }
                    }
                    builder.setPositiveButton(R.string.screen_lock_insecure_pin_alert_negative_cta) {
                        viewModel.viewModelScope.launch {
                            // This button keeps the weak passcode and moves on to confirming it,
                            // with no error shown.
                            viewModel.goToConfirmNewState(showError = false)
                        }
                    }
                    builder.setCancelable(false)
                    builder.show()
                    return@observe
                }
                is UpdateScreenLockViewModel.ScreenLockState.ConfirmNewErrorState -> {
                    titleView.setText(R.string.confirm_pin)
                    textView.setText(R.string.confirm_pin_text)
                    // A carried exception means saving the new passcode failed. Without one, the
                    // confirmation did not match the new passcode.
                    if (state.e != null) {
                        errorTextView.setText(R.string.pin_update_exception_text)
                    } else {
                        errorTextView.setText(R.string.pin_match_error_text)
                    }
                    errorTextView.visibility = View.VISIBLE
                    return@observe
                }
                is UpdateScreenLockViewModel.ScreenLockState.ConfirmNewState -> {
                    hiddenEditText.text.clear()
                    hiddenEditText.isEnabled = true
                    titleView.setText(R.string.confirm_pin)
                    textView.setText(R.string.confirm_pin_text)
                    errorTextView.visibility = if (state.showError) View.VISIBLE else View.INVISIBLE
                }
                is UpdateScreenLockViewModel.ScreenLockState.CompletedState -> {
                    hiddenEditText.text.clear()
                    // Disabled so no further digits reach the text watcher while the completion
                    // dialog is up.
                    hiddenEditText.isEnabled = false
                    showConfirmationDialog()
                    return@observe
                }
                else -> return@observe
            }
            showKeyboard()
        }
        viewModel.passcodeLiveData.observe(viewLifecycleOwner) { passcode ->
            updateDots(passcode)
        }
        return rootView
    }

    private fun showConfirmationDialog() {
        // Declared before the builder so the OK callback can reach the dialog that show() returns
        // later.
        var dialog: AlertDialog? = null
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setView(
            DialogView(
                requireContext(),
                requireContext().getString(R.string.update_passcode_confirmation_title),
                requireContext().getString(R.string.update_passcode_confirmation_text),
                DialogView.ButtonConfig(
                    requireContext().getString(R.string.generic_ok),
                    {
                        dialog?.dismiss()
                        viewModel.viewModelScope.launch {
                            delay(250)
                            // Runs in the view model's scope after the dialog is dismissed and 250
                            // ms have passed, then leaves this screen.
                            findNavController().popBackStack()
                        }
                    }
                ),
                null,
                null,
                View.TEXT_ALIGNMENT_CENTER
            )
        )
        dialog = builder.show()
    }

    private fun showKeyboard() {
        // The keyboard is requested only if the hidden field actually took focus.
        val focused = hiddenEditText.requestFocus()
        if (focused) {
            // Forces the window to keep the soft keyboard up, since the only input field is
            // hidden.
            requireActivity().window.setSoftInputMode(
                // always show the soft keyboard for this window
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            val manager: InputMethodManager = hiddenEditText.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            manager.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun updateDots(passcode: CharArray) {
        assert(passcode.size == 6)
        assert(dotViews.size == passcode.size)
        passcode.forEachIndexed { i, c ->
            val dotDrawable = dotViews[i].background as GradientDrawable
            if (c == '\u0000') {
                dotDrawable.setColor(requireContext().getColor(R.color.ch_blue_gray_light))
            } else {
                dotDrawable.setColor(requireContext().getColor(R.color.ch_blue))
                val value: CharBuffer = CharBuffer.allocate(1)
                value.put(c)
            }
        }
    }
}
