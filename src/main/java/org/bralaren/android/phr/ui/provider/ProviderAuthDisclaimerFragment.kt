/*
 * Shows a data provider's disclaimer and, once the user confirms, runs that provider's
 * authorization through a view model shared with the activity, then navigates on success.
 * onCreateView reads the arguments, binds the views, wires the buttons and subscribes to the view
 * model. Authorize sets the processing flag, locks the buttons, shows progress and calls start.
 * When canAuthorize later reports true, AuthStartObserver runs the request, turns failures into
 * toasts and finally restores the UI. A separate authError stream shows a toast per error and then
 * clears itself. Subclasses can change where the arguments come from and where success leads.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import timber.log.Timber
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchException
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.auth.AuthException
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

/**
 * Open so that subclasses can override readArguments and successDirections while keeping the
 * button, progress and error handling.
 */
open class ProviderAuthDisclaimerFragment : Fragment() {
    /**
     * Scoped to the activity, so its state outlives this fragment's view and is shared with other
     * fragments of the same activity.
     */
    protected val viewModel: ProviderAuthViewModel by activityViewModels { ViewModelFactories.create(this) }
    /**
     * Set only by the Authorize click and cleared in onCreateView and in the request's finally
     * block; it blocks double taps and tells the observer that this fragment asked for
     * authorization.
     */
    private var processing = false
    protected var showFakeToolbar = false
    /**
     * lateinit: readArguments must run before configureViews, which reads providerId and userId.
     */
    protected lateinit var userId: Identifier<User>
    protected lateinit var providerId: Identifier<DataProvider>
    private lateinit var disclaimerTitleTextView: TextView
    private lateinit var disclaimerTextView: TextView
    private lateinit var negativeButton: Button
    private lateinit var positiveButton: Button
    private lateinit var progressBar: ProgressBar

    inner class AuthStartObserver : Observer<Boolean> {
        /**
         * A true value alone does nothing: the request starts only if processing is set. A value
         * already held by the shared view model and replayed after the view is rebuilt therefore
         * starts nothing, because onCreateView clears the flag.
         */
        override fun onChanged(canBeginAuthorization: Boolean) {
            if(canBeginAuthorization) {
                if(processing) {
                    // Runs in the view model's scope rather than the view's lifecycle, so the
                    // coroutine is not cancelled when this view is destroyed.
                    viewModel.viewModelScope.launch {
                        try {
                            // Any Throwable from here, including the exception requireContext
                            // throws when the fragment is detached, ends up in the catch below.
                            val authorized = viewModel.performAuthorizationRequest(requireContext())
                            Timber.i("auth successful: $authorized")
                            if (authorized) {
                                // successDirections is suspend, so it can only be called inside
                                // this coroutine; a false result leaves the user on this screen.
                                findNavController().navigate(successDirections(), navOptions { })
                            }
                        } catch (e: Throwable) {
                            // when takes the first branch that matches. RedirectException is
                            // tested before the wider AuthException branch, so if it is a subtype
                            // its own message still wins.
                            when (e) {
                                is net.openid.appauth.AuthorizationException -> {
                                    // The coroutine may resume after the fragment is detached;
                                    // context is then null and the toast is skipped without an
                                    // error.
                                    context?.let {
                                        Toast.makeText(
                                            it,
                                            "An authorization error occurred: ${e.errorDescription}. Code: ${e.code}.\nPlease try again. If the problems persists, please contact support.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                                is AuthException.RedirectException -> {
                                    context?.let {
                                        Toast.makeText(it,
                                            "An error occurred during authorization: " +
                                                    "${e.localizedMessage}" +
                                                    ".\nPlease try again. If the problems persists, please contact support.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                                is AuthException -> {
                                    context?.let {
                                        Toast.makeText(
                                            it,
                                            "An error occurred processing the patient resource: ${e.localizedMessage}" +
                                                    ".\nPlease try again. If the problems persists, please contact support.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                                is DataProviderException -> {
                                    context?.let {
                                        Toast.makeText(
                                            it,
                                            "An error occurred while authorizing: ${e.localizedMessage}" +
                                                    ".\nPlease try again. If the problems persists, please contact support.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                                is FHIRFetchException -> {
                                    context?.let {
                                        Toast.makeText(
                                            it,
                                            "An error occured fetching the patient resource: ${e.localizedMessage}" +
                                                    ".\nPlease try again. If the problems persists, please contact support.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                                else -> {
                                    context?.let {
                                        Toast.makeText(
                                            it,
                                            "An error occurred: ${e::class.java.simpleName}: ${e.localizedMessage}" +
                                                    ".\nPlease try again. If the problems persists, please contact support.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        } finally {
                            // Runs on success, on failure and on cancellation, so the buttons come
                            // back and Authorize can be tapped again.
                            progressBar.visibility = View.GONE

                            processing = false
                            setButtonsEnabled(true)
                        }
                    }
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.provider_auth_disclaimer_fragment, container, false)
        // Must come before configureViews, which uses providerId and showFakeToolbar.
        readArguments()
        disclaimerTitleTextView = rootView.findViewById(R.id.disclaimer_title)
        disclaimerTextView = rootView.findViewById(R.id.disclaimer_text)
        positiveButton = rootView.findViewById(R.id.positive_button)
        negativeButton = rootView.findViewById(R.id.negative_button)
        progressBar = rootView.findViewById(R.id.progress_bar)
        // The fragment instance and its fields can survive while only the view is recreated, for
        // example on return from the back stack, so the flag and button state are reset here.
        processing = false
        setButtonsEnabled(true)
        configureViews(rootView)
        observeViewModel()
        return rootView
    }

    /**
     * Sets userId, providerId and showFakeToolbar from the navigation arguments.
     */
    protected open fun readArguments() {
        // Reads its arguments from the ProviderAuthInitialConfirmationFragmentArgs class.
        // Subclasses that are reached with other arguments override this method.
        val args: ProviderAuthInitialConfirmationFragmentArgs by navArgs()
        userId = Identifier.parse(args.userId)
        providerId = Identifier.parse(args.providerId)
        // Onboarding mode is what turns on the fake toolbar in configureViews.
        showFakeToolbar = args.isOnboarding
    }

    /**
     * Where a successful authorization leads.
     */
    protected open suspend fun successDirections(): NavDirections =
        ProviderAuthDisclaimerDirections.toProviderAuthSuccessful(showFakeToolbar)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observers go away with the view and a rebuilt view
        // does not add a second pair.
        viewModel.canAuthorize.observe(viewLifecycleOwner, AuthStartObserver())
        viewModel.authError.observe(viewLifecycleOwner) {
            // Null is skipped because this observer posts null itself after each error.
            it?.let {
                when (it) {
                    is DataProviderException.ConformanceStatement -> {
                        // Logs the underlying conformance error when there is one, in addition to
                        // the toast.
                        it.conformanceError?.let { ce -> Timber.e(ce) }
                        context?.let { context ->
                            Toast.makeText(
                                context,
                                "The server is unreachable.\nPlease check your internet connection.\nRetrying...",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    else -> {
                        context?.let { context ->
                            Toast.makeText(
                                context,
                                "An unknown error occured.\nPlease check your internet connection.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // Clearing the value stops the same error from being replayed and toasted again
                // when a new view observes it. postValue delivers the null later, on the main
                // thread.
                viewModel.authError.postValue(null)
            }
        }
    }

    private fun configureViews(rootView: View) {
        // The disclaimer loads asynchronously. If getDataProvider returns null, the text views
        // keep whatever the layout defines.
        viewModel.viewModelScope.launch {
            viewModel.getDataProvider(providerId)?.let {
                disclaimerTitleTextView.text = it.disclaimerTitle
                disclaimerTextView.text = it.disclaimerText
            }
        }

        // on Cancel, navigate Up
        negativeButton.setOnClickListener {
            findNavController().popBackStack()
        }
        // on Authorize, start AppAuth flow
        positiveButton.setOnClickListener {
            // Makes repeated taps during an authorization do nothing.
            if (processing) return@setOnClickListener
            processing = true
            setButtonsEnabled(false)
            progressBar.visibility = View.VISIBLE
            // The result of start is not returned here; it arrives through the canAuthorize
            // observer.
            viewModel.start(userId, providerId)
        }

        val fakeToolbar: View = rootView.findViewById(R.id.fake_toolbar)
        // Shown only in onboarding mode, i.e. when showFakeToolbar was set from isOnboarding.
        fakeToolbar.visibility =
            if (this.showFakeToolbar)
                View.VISIBLE
            else
                View.GONE
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        // Both buttons always change together, so Cancel is locked for the same time as Authorize.
        val buttonsToEnable = listOf(positiveButton, negativeButton)
        buttonsToEnable.forEach {
            it.isEnabled = enabled
        }
    }

    companion object {
        private val simpleName by lazy { ProviderAuthDisclaimerFragment::class.java.simpleName }
    }
}
