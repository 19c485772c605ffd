/*
 * Runs the onboarding step that offers to turn on biometric unlock. Two checks on the shared
 * onboarding view model decide the body text and whether the Enable button is shown. Enable builds
 * a BiometricPrompt bound to a cipher from the auth view model. Prompt outcomes arrive through
 * BiometricAuthCallback on the single-thread executor and go to onAuthSuccess, onAuthFailure or
 * onAuthError, each of which launches into viewModelScope to touch the UI. Success verifies the
 * cipher against the stored passcode and then navigates on. Errors and exceptions show a dialog
 * whose Try again button builds a new prompt.
 */
package org.bralaren.android.phr.ui.screenlock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.widget.DialogView.DialogViewBuilder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import timber.log.Timber

class EnableBiometricAuthFragment : Fragment() {

    /**
     * Assigned only in showBiometricAuthPrompt and replaced on each retry, so onAuthFailure is
     * reached only after a prompt exists.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    /**
     * BiometricPrompt calls its callback on this executor, not on the main thread.
     */
    private val promptExecutor = Executors.newSingleThreadExecutor()
    private val authViewModel: BiometricAuthViewModel by viewModels { ViewModelFactories.create(this) }
    /**
     * Activity-scoped, so state such as the passcode is shared with the other screens of the same
     * activity.
     */
    private val onboardingViewModel by activityViewModels<OnboardingViewModel> { ViewModelFactories.create(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The generic informational layout is reused, and every visible text is set below.
        val view = inflater.inflate(R.layout.onboarding_informational_fragment, container, false)
        val header = view.findViewById<TextView>(R.id.header_textview)
        header.setText(R.string.add_biometric_security)
        val body = view.findViewById<TextView>(R.id.body_textview)

        val positiveButton = view.findViewById<Button>(R.id.positive_button)
        positiveButton.setText(R.string.generic_enable)
        val negativeButton = view.findViewById<Button>(R.id.negative_button)
        negativeButton.setText(R.string.generic_skip)

        // There are three outcomes: if either check fails, an explanatory text is shown and Enable
        // is hidden, leaving only the negative button; only when both checks pass can the prompt
        // be started.
        if (!onboardingViewModel.canUseFingerprint(requireContext())) {
            body.setText(R.string.add_biometric_security_text_keyguard_not_secure)
            positiveButton.visibility = View.GONE
        } else {
            if (onboardingViewModel.isDeviceSecured(requireContext())) {
               body.setText(R.string.add_biometric_security_text)
                positiveButton.visibility = View.VISIBLE
                positiveButton.setOnClickListener {
                    showBiometricAuthPrompt()
                }
            } else {
                body.setText(R.string.add_biometric_security_text_no_biometrics_enrolled)
                positiveButton.visibility = View.GONE
            }
        }

        // The three calls run in order in one coroutine, so navigation waits until both view model
        // calls have returned.
        negativeButton.setOnClickListener {
            authViewModel.viewModelScope.launch {
                onboardingViewModel.clearPasscode()
                authViewModel.enableBiometric()
                navigateToNext()
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A prompt open across a configuration change still reports to this executor.
        if (!requireActivity().isChangingConfigurations) promptExecutor.shutdown()
    }

    /**
     * Shown when building the prompt throws. When the exception has a message, the text is the
     * generic error text, a new line, and "Error: " followed by that message; otherwise the
     * generic text stands alone.
     */
    private fun showAuthException(e: Throwable) {
        Timber.e(e)
        val msg = e.localizedMessage?.let {
            getText(R.string.add_biometric_auth_error_text).toString() + "\nError: $it"
        } ?: getText(R.string.add_biometric_auth_error_text)
        with(DialogViewBuilder(requireContext())) {
            setTitleResId(R.string.add_biometric_auth_error_title)
            setMessageText(msg)
            // Try again waits 100 ms and then builds a fresh prompt with a new callback; Cancel
            // only closes the dialog.
            setNegativeButton(R.string.add_biometric_auth_try_again) {
                authViewModel.viewModelScope.launch {
                    delay(100)
                    showBiometricAuthPrompt()
                }
            }
            setPositiveButton(R.string.add_biometric_auth_cancel, null)
            show()
        }
    }

    /**
     * Adapts the prompt's three callbacks to plain functions. A new instance is made for each
     * prompt, so the failure count starts at zero every time.
     */
    class BiometricAuthCallback(
        private val onAuthSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
        private val onAuthFailure: (failedAttempts: Int) -> Unit,
        private val onAuthError: (errorCode: Int, errString: CharSequence) -> Unit,
        private val maxFailedAttempts: Int
    ) : BiometricPrompt.AuthenticationCallback() {

        private var failedAttempts = 0

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            onAuthError(errorCode, errString)
        }

        /**
         * A rejected biometric is only counted at first. With a limit of 3, the first two failures
         * do nothing and the third calls onAuthFailure. Because the check is >=, any later failure
         * calls it again.
         */
        override fun onAuthenticationFailed() {
            failedAttempts += 1
            if (failedAttempts >= maxFailedAttempts) {
                onAuthFailure(failedAttempts)
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            onAuthSuccess(result)
        }
    }

    fun navigateToNext() {
        val action = NextDirections.nextAction()
        // NavOptionsConfigurer attaches the slide animations to this navigation.
        val options = navOptions(NavOptionsConfigurer)
        findNavController().navigate(action, options)
    }

    /**
     * Runs on the executor thread, so the dialog work is launched in viewModelScope, whose
     * dispatcher is the main thread.
     */
    fun onAuthError(errorCode: Int, errString: CharSequence) {
        authViewModel.viewModelScope.launch {
            when (errorCode) {
                // A cancelled prompt gets the app's own failure title and text rather than the
                // system's errString.
                BiometricPrompt.ERROR_CANCELED -> {
                    with(DialogViewBuilder(requireContext())) {
                        setTitleText(getString(R.string.add_biometric_auth_failure_title))
                        setMessageText(getString(R.string.add_biometric_auth_failure_text))
                        setNegativeButton(R.string.add_biometric_auth_try_again) {
                            authViewModel.viewModelScope.launch {
                                delay(100)
                                showBiometricAuthPrompt()
                            }
                        }
                        setPositiveButton(R.string.add_biometric_auth_cancel, null)
                        show()
                    }
                }
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                    // The user dismissed the prompt; nothing to show
                }
                else -> {
                    // Any other code uses the system's error string as the dialog title.
                    with(DialogViewBuilder(requireContext())) {
                        setTitleText(errString)
                        setMessageText(getText(R.string.add_biometric_auth_error_text))
                        setNegativeButton(R.string.add_biometric_auth_try_again) {
                            authViewModel.viewModelScope.launch {
                                delay(100)
                                showBiometricAuthPrompt()
                            }
                        }
                        setPositiveButton(R.string.add_biometric_auth_cancel, null)
                        show()
                    }
                }
            }
        }
    }

    /**
     * Cancelling the prompt ends the attempt once the failure limit is reached.
     */
    fun onAuthFailure(failedAttempts: Int) {
        authViewModel.viewModelScope.launch {
            biometricPrompt.cancelAuthentication()
        }
    }

    /**
     * Both the crypto object returned by the prompt and the passcode held by the onboarding view
     * model are required; if either is missing, this throws on the executor thread before any
     * coroutine starts. verifyCredential finishes before the success dialog appears, and
     * navigation waits for its OK button.
     */
    fun onAuthSuccess(result: BiometricPrompt.AuthenticationResult) {
        val cryptoObject = result.cryptoObject ?: throw Exception("Couldn't get crypto object")
        val pass = onboardingViewModel.passcode ?: throw Exception("Couldn't get crypto object")
        authViewModel.viewModelScope.launch {
            authViewModel.verifyCredential(cryptoObject, pass)
            with(DialogViewBuilder(requireContext())) {
                setTitleText(getString(R.string.add_biometric_auth_success_title))
                setMessageText(getString(R.string.add_biometric_auth_success_text))
                setNegativeButton(R.string.add_biometric_auth_ok) {
                    authViewModel.viewModelScope.launch {
                        navigateToNext()
                    }
                }
                show()
            }
        }
    }

    /**
     * Each call builds new prompt info, a new BiometricPrompt whose fresh callback allows 3
     * failures, and a new cipher from the auth view model, wrapped as the CryptoObject the prompt
     * unlocks. Anything thrown in these steps, including by createCipher, is caught and shown by
     * showAuthException.
     */
    fun showBiometricAuthPrompt() {
        authViewModel.viewModelScope.launch {
            try {
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.add_biometric_auth_prompt_title))
                    .setSubtitle(requireContext().getString(R.string.add_biometric_auth_prompt_subtitle))
                    .setNegativeButtonText(
                        getText(R.string.add_biometric_auth_cancel)
                    )
                    .build()
                biometricPrompt = BiometricPrompt(
                    this@EnableBiometricAuthFragment, promptExecutor,
                    BiometricAuthCallback(
                        ::onAuthSuccess, ::onAuthFailure, ::onAuthError, 3
                    )
                )
                val cipher = authViewModel.createCipher()
                val cryptoObject = BiometricPrompt.CryptoObject(cipher)
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            } catch (e: Throwable) {
                showAuthException(e)
            }
        }
    }

}
