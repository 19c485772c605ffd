/*
 * Shows a screen offering to turn on biometric unlock, and when the device allows it, runs a
 * BiometricPrompt bound to a cipher from the view model. AuthCallback turns the prompt's callbacks
 * into calls to the success, failure and error handlers. Those callbacks arrive on authExecutor,
 * so each handler moves its work into viewModelScope before touching the UI. On success the cipher
 * and the passcode copy go to verifyCredential, then a dialog returns to the account summary.
 * Error dialogs offer a retry that rebuilds the prompt.
 */
package org.bralaren.android.phr.ui.screenlock

import android.os.Bundle
import timber.log.Timber
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.widget.DialogView.DialogViewBuilder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import java.util.concurrent.Executors

class UpdateBiometricAuthFragment : Fragment() {

    private val viewModel: BiometricLockViewModel by viewModels { ViewModelFactories.create(this) }

    /**
     * Private copy of the "passcode" argument, set in onCreateView, passed to verifyCredential on
     * success and zero-filled in onDestroy.
     */
    private lateinit var passcode: CharArray

    /**
     * Replaced by a new prompt on every attempt, so handleAuthFailure cancels whichever prompt is
     * current.
     */
    private lateinit var biometricPrompt: BiometricPrompt

    /**
     * BiometricPrompt delivers every AuthCallback call on this single thread, not on the main
     * thread.
     */
    private val authExecutor = Executors.newSingleThreadExecutor()

    private fun popToAccountSummary() {
        // With inclusive set to false, the account summary destination stays on the stack as the
        // visible screen.
        findNavController().popBackStack(R.id.account_summary_dest, false)
    }

    private fun showAuthError(errorCode: Int, errString: CharSequence) {
        // viewModelScope dispatches on the main thread, so the dialogs below are built there
        // rather than on authExecutor.
        viewModel.viewModelScope.launch {
            when (errorCode) {
                // The user pressed the prompt's negative button, so no dialog is shown.
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                    //allow dialog to be dismissed
                }
                // A cancelled prompt gets the generic failure dialog and not the system's error
                // string.
                BiometricPrompt.ERROR_CANCELED -> {

                    DialogViewBuilder(requireContext()).apply {
                        setTitleText(getString(R.string.add_biometric_auth_failure_title))
                        setMessageText(getString(R.string.add_biometric_auth_failure_text))

                        setNegativeButton(R.string.add_biometric_auth_try_again) {
                            viewModel.viewModelScope.launch {
                                //allow any existing dialog to be dismissed
                                delay(100)
                                showBiometricAuthPromptInternal()
                            }
                        }

                        setPositiveButton(R.string.add_biometric_auth_cancel, null)

                        show()
                    }
                }
                else -> {
                    DialogViewBuilder(requireContext()).apply {
                        // Any other error uses the system-supplied error string as the dialog
                        // title.
                        setTitleText(errString)
                        setMessageText(getText(R.string.add_biometric_auth_error_text))

                        setNegativeButton(R.string.add_biometric_auth_try_again) {
                            viewModel.viewModelScope.launch {
                                //allow any existing dialog to be dismissed
                                delay(100)
                                showBiometricAuthPromptInternal()
                            }

                        }

                        setPositiveButton(R.string.add_biometric_auth_cancel, null)

                        show()
                    }
                }
            }
        }
    }

    private fun showAuthException(e: Throwable) {
        Timber.e(e)

        // For a message such as "Key invalidated" the text becomes the error text, a newline and
        // "Error: Key invalidated"; with no localized message only the error text is shown.
        val messageText = e.localizedMessage?.run {
            StringBuilder()
                .append(getText(R.string.add_biometric_auth_error_text))
                .append("\nError: ")
                .append(this)
                .toString()
        } ?: getText(R.string.add_biometric_auth_error_text)

        // Called from inside the coroutine in showBiometricAuthPromptInternal, so this already
        // runs on the main thread.
        DialogViewBuilder(requireContext()).apply {

            setTitleResId(R.string.add_biometric_auth_error_title)
            setMessageText(messageText)

            setNegativeButton(R.string.add_biometric_auth_try_again) {
                viewModel.viewModelScope.launch {
                    //allow any existing dialog to be dismissed
                    delay(100)
                    showBiometricAuthPromptInternal()
                }
            }

            setPositiveButton(R.string.add_biometric_auth_cancel, null)

            show()
        }
    }

    /**
     * Reached only once the attempt count reaches maxAttempts; cancelling the prompt then ends
     * this authentication.
     */
    private fun handleAuthFailure(failedAttempts: Int) {
        viewModel.viewModelScope.launch {
            biometricPrompt.cancelAuthentication()
        }
    }

    private fun handleAuthSuccess(result: BiometricPrompt.AuthenticationResult) {
        // The prompt is always started with a CryptoObject; if the result lacks one, this throws
        // on the authExecutor thread.
        val cryptoObj = result.cryptoObject ?: throw Exception("Couldn't get crypto object")

        viewModel.viewModelScope.launch {
            // The success dialog is built only after verifyCredential returns, and if it throws,
            // no dialog appears.
            viewModel.verifyCredential(cryptoObj, passcode)

            DialogViewBuilder(requireContext()).apply {
                setTitleText(getString(R.string.add_biometric_auth_success_title))
                setMessageText(getString(R.string.add_biometric_auth_success_text))
                setNegativeButton(R.string.add_biometric_auth_ok) {
                    viewModel.viewModelScope.launch {
                        popToAccountSummary()
                    }
                }
                show()
            }
        }
    }

    class AuthCallback(private val onAuthSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
                          private val onAuthFailure: (Int) -> Unit,
                          private val onAuthError: (Int, CharSequence) -> Unit,
                          private val maxAttempts: Int) : BiometricPrompt.AuthenticationCallback() {

        /**
         * Counts non-matching biometric reads for this one prompt only, since each attempt gets a
         * new callback.
         */
        private var failedAttempts = 0

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            onAuthError(errorCode, errString)
        }

        override fun onAuthenticationFailed() {
            failedAttempts++

            if (failedAttempts >= maxAttempts) {
                // With maxAttempts 3, the first two failures do nothing; the third calls
                // onAuthFailure(3), and any later one passes 4 and up.
                onAuthFailure(failedAttempts)
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            onAuthSuccess(result)
        }
    }

    /**
     * Launched in viewModelScope, so a call from a dialog button or from the enable button both
     * run on the main thread.
     */
    fun showBiometricAuthPromptInternal() {

        viewModel.viewModelScope.launch {

            try {

                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.add_biometric_auth_prompt_title))
                    .setSubtitle(requireContext().getString(R.string.add_biometric_auth_prompt_subtitle))
                    .setNegativeButtonText(getText(R.string.add_biometric_auth_cancel))
                    .build()

                // The literal 3 is the maxAttempts passed to AuthCallback.
                biometricPrompt = BiometricPrompt(this@UpdateBiometricAuthFragment,
                    authExecutor, AuthCallback(
                        ::handleAuthSuccess,
                        ::handleAuthFailure,
                        ::showAuthError,
                        3
                    ))

                // Creating the cipher inside the try means any key or cipher failure is reported
                // through showAuthException instead of crashing.
                val cipher = viewModel.createCipher()

                val cryptoObj = BiometricPrompt.CryptoObject(cipher)

                biometricPrompt.authenticate(promptInfo, cryptoObj)

            } catch (e: Throwable) {
                showAuthException(e)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.onboarding_informational_fragment, container, false)

        // copyOf gives this fragment its own array, so zero-filling it later leaves the argument
        // array unchanged; a missing argument throws.
        passcode = arguments?.getCharArray("passcode")?.copyOf() ?: throw Exception("Passcode is required")

        rootView.findViewById<TextView>(R.id.header_textview).setText(R.string.add_biometric_security)

        val bodyTextView = rootView.findViewById<TextView>(R.id.body_textview)
        val enableButton = rootView.findViewById<Button>(R.id.positive_button)
        val skipButton = rootView.findViewById<Button>(R.id.negative_button)

        enableButton.setText(R.string.generic_enable)
        skipButton.setText(R.string.generic_skip)

        // A device without a secure lock screen, or one that reports no biometric support, hides
        // the enable button and leaves only skip.
        if (!viewModel.isDeviceSecure(requireContext())) {
            bodyTextView.setText(R.string.update_biometric_security_text_keyguard_not_secure_text)

            enableButton.visibility = View.GONE
        } else if (!viewModel.isBiometricSupported(requireContext())) {
            bodyTextView.setText(R.string.update_biometric_security_text_no_biometrics_enrolled_text)

            enableButton.visibility = View.GONE
        } else {

            bodyTextView.setText(R.string.add_biometric_security_text)

            enableButton.visibility = View.VISIBLE
            enableButton.setOnClickListener {
                showBiometricAuthPromptInternal()
            }
        }

        // Skip is wired in all three states, so the screen can always be left.
        skipButton.setOnClickListener {
            viewModel.viewModelScope.launch {
                viewModel.enableBiometric()
                popToAccountSummary()
            }
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the passcode copy so it does not stay in memory after the fragment is gone.
        passcode.fill('\u0000')
        // A prompt open across a configuration change still reports to this executor.
        if (!requireActivity().isChangingConfigurations) authExecutor.shutdown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
