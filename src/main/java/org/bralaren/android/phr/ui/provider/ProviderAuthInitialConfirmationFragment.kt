/*
 * Shows a confirmation screen for linking a user to a data provider, then either moves on to a
 * disclaimer screen or runs the authorization itself. onCreateView parses the user and provider
 * ids from navigation arguments, binds the views, clears the busy flag, then loads the provider in
 * the background to fill in its logo, name and consent text. If the shared view model reports the
 * provider as configured, the positive button navigates onward. Otherwise the button calls start,
 * and the canAuthorize observer performs the authorization request once the view model allows it.
 * Errors become toasts, and the busy state is reset afterwards so the user can retry.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import timber.log.Timber
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchException
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.auth.AuthException
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel
import org.bralaren.android.phr.util.LetterAvatars
import org.bralaren.android.phr.util.GlideUtilsKt
import org.bralaren.android.phr.ui.util.ViewModelFactories

class ProviderAuthInitialConfirmationFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so this fragment and other fragments of that activity share
     * one view model instance and its LiveData across navigation.
     */
    private val viewModel: ProviderAuthViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    private lateinit var userId: Identifier<User>
    private lateinit var providerId: Identifier<DataProvider>
    private lateinit var providerIconImageView: ImageView
    private lateinit var providerNameTextView: TextView
    private lateinit var providerCTATextView: TextView
    private lateinit var negativeButton: Button
    private lateinit var positiveButton: Button
    private lateinit var progressBar: ProgressBar
    /**
     * Busy flag set by either positive-button click. It gates the canAuthorize observer and is
     * cleared in that observer's finally block and in onCreateView.
     */
    private var authorizing: Boolean = false
    /**
     * Holds the isOnboarding argument; it toggles the fake toolbar and is forwarded to the next
     * destinations.
     */
    private var showToolbar: Boolean = false

    companion object {
        /**
         * Computed once, on first access, from the class object.
         */
        val simpleName by lazy { ProviderAuthInitialConfirmationFragment::class.java.simpleName }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.provider_auth_initial_confirmation_fragment, container, false)

        val args by navArgs<ProviderAuthInitialConfirmationFragmentArgs>()
        // The ids arrive as strings in the navigation arguments; their toString form is passed
        // onward to the disclaimer destination.
        userId = Identifier.parse(args.userId)
        providerId = Identifier.parse(args.providerId)
        showToolbar = args.isOnboarding

        providerIconImageView = view.findViewById(R.id.provider_icon)
        providerNameTextView = view.findViewById(R.id.provider_name)
        providerCTATextView = view.findViewById(R.id.provider_cta)
        positiveButton = view.findViewById(R.id.positive_button)
        negativeButton = view.findViewById(R.id.negative_button)
        progressBar = view.findViewById(R.id.progress_bar)

        // LiveData replays its latest value to a new observer. Clearing the flag before
        // observeViewModel means a replayed true from canAuthorize cannot start an authorization
        // without a new click.
        authorizing = false
        // This must come after the findViewById calls, because setButtonsEnabled reads the
        // lateinit button fields.
        setButtonsEnabled(true)

        configureViews(view)
        observeViewModel()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModel() {
        // This observer acts only when the view model allows authorization and this screen's own
        // click set authorizing. A true value that arrives without a click is ignored.
        viewModel.canAuthorize.observe(viewLifecycleOwner) { canBeginAuthorization ->
            if (canBeginAuthorization && authorizing) {
                // The coroutine runs in viewModelScope, which outlives this view, so each toast
                // below first checks context and is skipped if the fragment is detached.
                viewModel.viewModelScope.launch {
                    try {
                        val authSuccess = viewModel.performAuthorizationRequest(requireContext())
                        Timber.i("auth successful: $authSuccess")
                        // A false result is not an error: nothing is navigated or shown, and the
                        // finally block still re-enables the buttons.
                        if (authSuccess) {
                            // launchSingleTop keeps a repeated navigation from stacking a second
                            // copy of the destination when it is already on top.
                            findNavController().navigate(
                                InitialConfirmationFragmentDirections.toAuthSuccessful(showToolbar),
                                navOptions { launchSingleTop = true }
                            )
                        }
                    } catch (t: Throwable) {
                        // when takes the first matching branch, so the order decides the message.
                        // Moving the RedirectException branch below the AuthException branch would
                        // send a RedirectException that is also an AuthException to the generic
                        // AuthException text.
                        when {
                            t is AuthorizationException -> {
                                context?.let {
                                    Toast.makeText(
                                        it,
                                        "An authorization error occurred: ${t.errorDescription}. Code: ${t.code}.\nPlease try again. If the problems persists, please contact support.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            t is AuthException.RedirectException -> {
                                context?.let {
                                    Toast.makeText(
                                        it,
                                        "An error occurred during authorization: ${t.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            t is AuthException -> {
                                context?.let {
                                    Toast.makeText(
                                        it,
                                        "An error occurred processing the patient resource: ${t.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            t is DataProviderException -> {
                                context?.let {
                                    Toast.makeText(
                                        it,
                                        "An error occurred while authorizing: ${t.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            t is FHIRFetchException -> {
                                context?.let {
                                    Toast.makeText(
                                        it,
                                        "An error occured fetching the patient resource: ${t.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            else -> {
                                // In the fallback branch, the exception's class name is added so
                                // that unexpected failures can be told apart.
                                context?.let {
                                    Toast.makeText(
                                        it,
                                        "An error occurred: ${t.javaClass.simpleName}: ${t.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    } finally {
                        // Runs after success, a false result or any caught error, and puts the
                        // screen back into its idle, clickable state.
                        progressBar.visibility = View.GONE
                        authorizing = false
                        setButtonsEnabled(true)
                    }
                }
            }
        }
        // Failures the view model reports outside performAuthorizationRequest arrive here instead
        // of as thrown exceptions.
        viewModel.authError.observe(viewLifecycleOwner) { error ->
            error?.let {
                when (error) {
                    is DataProviderException.ConformanceStatement -> {
                        // Logs the underlying conformance error, when one is present, before
                        // telling the user.
                        error.conformanceError?.let { Timber.e(it) }
                        context?.let {
                            Toast.makeText(
                                it,
                                "The server is unreachable.\nPlease check your internet connection.\nRetrying...",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    else -> {
                        context?.let {
                            Toast.makeText(
                                it,
                                "An unknown error occured.\nPlease check your internet connection.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // Resetting to null stops the same error from being shown again when the LiveData
                // replays its value. The error?.let check then skips that null.
                viewModel.authError.postValue(null)
            }
        }
    }

    private fun configureViews(view: View) {
        viewModel.viewModelScope.launch {

            // If no provider is found, the coroutine stops here: the views keep their inflated
            // defaults and the positive button gets no click listener.
            val provider = viewModel.getDataProvider(providerId) ?: return@launch

            // A letter avatar built from the provider name serves as both the placeholder and the
            // error image, so the icon slot is filled while the logo loads or if loading fails.
            val drawable = LetterAvatars.Companion.getAvatarDrawable(
                providerIconImageView.context,
                400,
                provider.name
            )

            GlideUtilsKt.getGlideManager(providerIconImageView.context)
                .load(provider.logoUri)
                .placeholder(drawable)
                .error(drawable)
                .into(providerIconImageView)

            providerNameTextView.text = provider.name

            providerCTATextView.text = provider.consentMessage

            // A configured provider goes to the disclaimer screen next. Otherwise, this screen
            // starts the flow and waits for canAuthorize.
            if (viewModel.isProviderConfigured(provider)) {
                positiveButton.setText(R.string.continue_button_text)
                positiveButton.setOnClickListener {
                    // don't allow UI to be clicked if busy
                    if (authorizing) return@setOnClickListener
                    // The flag is not cleared on this path. A recreated view starts clickable
                    // again because onCreateView resets the flag.
                    authorizing = true
                    setButtonsEnabled(false)
                    findNavController().navigate(
                        InitialConfirmationFragmentDirections.toProviderAuthDisclaimer(
                            providerId.toString(),
                            userId.toString(),
                            showToolbar
                        ),
                        navOptions { launchSingleTop = true }
                    )
                }
            } else {
                positiveButton.setText(R.string.generic_add_source)
                positiveButton.setOnClickListener {
                    // don't allow UI to be clicked if busy
                    if (authorizing) return@setOnClickListener
                    authorizing = true
                    setButtonsEnabled(false)
                    progressBar.visibility = View.VISIBLE
                    // After start, control comes back through the canAuthorize and authError
                    // observers rather than a return value.
                    viewModel.start(userId, providerId)
                }
            }
        }

        // The negative button stays wired even if the provider lookup fails, so the user can
        // always back out.
        negativeButton.setOnClickListener {
            findNavController().popBackStack()
        }
        // The fake toolbar is shown only during onboarding.
        view.findViewById<View>(R.id.fake_toolbar).visibility =
            if (showToolbar) View.VISIBLE else View.GONE
    }

    /**
     * enables/disables UI permutations consistently
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        // Only the two buttons are toggled here; callers set the progress bar's visibility
        // separately.
        listOf(
            positiveButton,
            negativeButton
        ).forEach { it.isEnabled = enabled }
    }
}
