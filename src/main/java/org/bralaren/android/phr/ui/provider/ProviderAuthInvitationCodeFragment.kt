/*
 * A screen for entering an invitation code and checking it before going further. onCreateView
 * inflates the layout, picks the background from the isOnboarding navigation argument, finds the
 * views and then calls attachHandlers. The continue button trims the view model's searchTerm and
 * awaits checkInvitationCode. A valid code navigates onward with the code and the onboarding flag,
 * and an invalid one shows an error dialog.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class ProviderAuthInvitationCodeFragment : Fragment() {

    /**
     * The view model is built by ViewModelFactories from this fragment and lives as long as the
     * fragment, not just its view.
     */
    private val viewModel by viewModels<ProviderAuthInvitationCodeViewModel> {
        ViewModelFactories.create(this)
    }
    private val args: SelectProviderFragmentArgs by navArgs()

    private lateinit var invitationCodeEditText: EditText
    private lateinit var continueButton: Button
    /**
     * Set from the navigation argument in onCreateView and passed on to the next destination, so
     * that screen gets the same onboarding flag.
     */
    private var useGradientBackground: Boolean = false

    /**
     * Only the Next action is consumed: it hides the keyboard and clears focus, and returning true
     * stops the default focus move. Other actions return false and keep their default handling.
     */
    private val editorListener : TextView.OnEditorActionListener by lazy {
        TextView.OnEditorActionListener() { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                clearInputFocus()
                true
            } else {
                false
            }
        }
    }

    private fun attachHandlers() {
        invitationCodeEditText.addTextChangedListener(viewModel.textWatcher)
        invitationCodeEditText.setOnEditorActionListener(editorListener)

        continueButton.setOnClickListener {
            // The check runs in the view's lifecycle scope, and the result decides between
            // moving on and showing the error dialog.
            continueButton.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                // Trimming means " AB12 " is both checked and forwarded as "AB12".
                val invitationCode = viewModel.searchTerm.trim()
                if (viewModel.checkInvitationCode(invitationCode)) {
                    val action =
                        ProviderAuthInvitationFragmentDirections.toProviderAuthNavigation(
                            useGradientBackground,
                            invitationCode
                        )
                    // Forward navigation slides in from the right, and going back reverses the
                    // direction.
                    val navOptions = navOptions {
                        anim {
                            enter = R.anim.slide_in_right
                            exit = R.anim.slide_out_left
                            popEnter = R.anim.slide_in_left
                            popExit = R.anim.slide_out_right
                        }
                    }
                    findNavController().navigate(action, navOptions)
                } else {
                    // Turned back on so the user can correct the code and try again.
                    continueButton.isEnabled = true
                    //show dialog
                    val messageDialog = MessageDialog.MessageDialogBuilder(requireContext())
                    messageDialog.setTitleResId(R.string.invalid_code_title)
                    messageDialog.setMessageResId(R.string.invalid_code_text)
                    messageDialog.createAndShow()
                }
            }
        }
    }

    private fun clearInputFocus() {
        // Acts only while the field has focus, so taps when nothing is focused change nothing.
        if (invitationCodeEditText.hasFocus()) {
            this.dismissKeyboard()
            invitationCodeEditText.clearFocus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.provider_auth_invitation_fragment, container, false)
        // True gives the gradient background, and false gives the plain grey colour.
        useGradientBackground = args.isOnboarding
        val background = rootView.findViewById<View>(R.id.frameLayout)
        if (useGradientBackground) {
            background.setBackgroundResource(R.drawable.gradient_background)
        } else {
            background.setBackgroundColor(requireContext().getColor(R.color.ch_grey_background))
        }

        invitationCodeEditText = rootView.findViewById(R.id.invitation_code_edit_text)
        val invitationCodeTextInputLayoyt = rootView.findViewById<TextInputLayout>(R.id.invitation_code_input)
        continueButton = rootView.findViewById<Button>(R.id.positive_button)
        // This must follow the lateinit assignments above, or reading those fields throws.
        attachHandlers()

        // Tapping anywhere outside the field hides the keyboard.
        rootView.setOnClickListener {
            clearInputFocus()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
