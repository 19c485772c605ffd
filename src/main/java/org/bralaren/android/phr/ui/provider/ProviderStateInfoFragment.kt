/*
 * Shows a prompt for a data provider whose authorization has lapsed, and lets the user
 * re-authorize it or go on to the provider's detail screen. onCreateView reads the provider and
 * user identifiers from the navigation arguments, wires the buttons and observers, then loads the
 * provider with its auth log and either leaves the screen or renders it. A positive-button tap
 * sets submitting and calls authViewModel.start. The canAuthorize observer then runs the actual
 * authorization request only while submitting is true, and a finally block resets submitting.
 * Errors posted to authError are shown as toasts and then cleared.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.auth.AuthException
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel
import org.bralaren.android.phr.updates.DataProviderWithAuthLog
import org.bralaren.android.phr.util.LetterAvatars
import org.bralaren.android.phr.util.GlideUtilsKt
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.toLocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import timber.log.Timber
import java.text.SimpleDateFormat

/**
 * Every view field is assigned in onCreateView and is only usable while that view exists.
 */
class ProviderStateInfoFragment : Fragment() {

    private lateinit var notificationTextView: TextView
    private lateinit var explanationTextView: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    private lateinit var providerIconImageView: ImageView
    private lateinit var providerNameTextView: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Parsed from the navigation arguments, then passed to both view models and to the navigation
     * actions.
     */
    private lateinit var userIdentifier: Identifier<User>
    private lateinit var providerIdentifier: Identifier<DataProvider>

    /**
     * Set by the positive-button tap and cleared in the finally block of the authorization
     * coroutine. It blocks repeat taps, and canAuthorize emissions that arrive while it is false
     * are ignored.
     */
    private var submitting = false

    /**
     * Scoped to the activity, so this view model is shared with other fragments of that activity
     * that request it the same way, and it outlives this fragment.
     */
    private val authViewModel: ProviderAuthViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { ViewModelFactories.create(this) }
    )
    /**
     * Scoped to this fragment, so a new fragment instance gets a new view model.
     */
    private val stateViewModel: ProviderDetailViewModel by viewModels(
        ownerProducer = { this },
        factoryProducer = { ViewModelFactories.create(this) }
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.provider_state_info_fragment, container, false)
        notificationTextView = rootView.findViewById(R.id.notification_textView)
        explanationTextView = rootView.findViewById(R.id.explanation_textview)
        positiveButton = rootView.findViewById(R.id.positive_button)
        negativeButton = rootView.findViewById(R.id.negative_button)
        progressBar = rootView.findViewById(R.id.progress_bar)
        providerIconImageView = rootView.findViewById(R.id.provider_icon_imageview)
        providerNameTextView = rootView.findViewById(R.id.provider_name_textview)
        explanationTextView = rootView.findViewById(R.id.explanation_textview)

        // The arguments are parsed before setupButtons and the load coroutine, because both read
        // the identifiers.
        val content: ProviderStateInfoFragmentArgs by navArgs()
        providerIdentifier = Identifier.parse(content.providerId)
        userIdentifier = Identifier.parse(content.userId)

        // Listeners and observers are in place before loading starts, so the UI can react while
        // the provider is still being fetched.
        setupButtons()
        observeViewModels()

        // Runs in the view's lifecycle scope and is cancelled if the view is destroyed. A null
        // result means no provider with an auth log was found, so the screen pops back.
        viewLifecycleOwner.lifecycleScope.launch {
            val providerWithAuthLog = stateViewModel.getProviderWithAuthLog(
                userIdentifier = userIdentifier,
                providerIdentifier = providerIdentifier
            )
            if (providerWithAuthLog == null) {
                findNavController().popBackStack()
                return@launch
            }
            showProviderState(providerWithAuthLog)
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG by lazy { ProviderStateInfoFragment::class.java.simpleName }
    }

    private fun observeViewModels() {
        authViewModel.canAuthorize.observe(viewLifecycleOwner) { canAuthorize ->
            if (!canAuthorize || !submitting) {
                return@observe
            }

            // Captured before launching so the toasts in the catch branches do not need
            // requireContext.
            val appContext = requireContext().applicationContext
            // Launched in the view model's scope, not the view's, so the request can outlive the
            // view. The view != null check keeps navigation from running once the view is gone.
            authViewModel.viewModelScope.launch {
                try {
                    val started =
                        authViewModel.performAuthorizationRequest(requireContext())
                    // When started is false, nothing navigates and only the finally block runs,
                    // which lets the user tap again.
                    if (started && view != null) {
                        findNavController().navigate(
                            ProviderStateInfoFragmentDirections.toAccountProviderDetail(
                                providerIdentifier.toString(),
                                true
                            ),
                            defaultNavOptions
                        )
                    }
                } catch (throwable: Throwable) {
                    // Branches are tested top to bottom, so RedirectException gets its own message
                    // before the general AuthException branch is reached.
                    when {
                        throwable is AuthorizationException -> {
                            Toast.makeText(
                                appContext,
                                "The following error occurred: ${throwable.errorDescription}.\nPlease try again. If the problems persists, please contact support.",
                                LENGTH_LONG
                            )
                                .show()
                        }
                        throwable is AuthException.RedirectException -> {
                            Toast.makeText(
                                appContext,
                                "An error occurred during authorization: ${throwable.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                LENGTH_LONG
                            )
                                .show()
                        }
                        throwable is AuthException -> {
                            Toast.makeText(
                                appContext,
                                "The following error occurred: ${throwable.localizedMessage}.\nPlease try again. If the problems persists, please contact support.",
                                LENGTH_LONG
                            )
                                .show()
                        }
                        else -> {
                            // Any other throwable is logged and rethrown after the finally block
                            // has reset the state.
                            Timber.e(throwable, "Unhandled exception in authorization")
                            throw throwable
                        }
                    }
                } finally {
                    // Runs on success, on a handled error and on a rethrown one, so the button
                    // becomes usable again and the spinner hides in every case.
                    submitting = false
                    progressBar.visibility = GONE
                }
            }
        }
        // Null is the cleared state set below, so it is skipped rather than shown as an error.
        authViewModel.authError.observe(viewLifecycleOwner) { error ->
            if (error == null) return@observe

            when (error) {
                is DataProviderException.ConformanceStatement -> {
                    // The underlying cause is logged only if present, and the toast is shown
                    // either way.
                    error.conformanceError?.let {
                        Timber.e(it)
                    }
                    Toast.makeText(
                        requireContext(),
                        "The server is unreachable.\nPlease check your internet connection.\nRetrying...",
                        LENGTH_LONG
                    )
                        .show()
                }

                else -> {
                    Toast.makeText(
                        requireContext(),
                        "An unknown error occured.\nPlease check your internet connection.",
                        LENGTH_LONG
                    )
                        .show()
                }
            }

            // Resetting to null keeps a reattached observer from showing the same error again.
            // postValue is applied asynchronously, and the resulting null is ignored by the check
            // above.
            authViewModel.authError.postValue(null)
        }
    }

    private fun setupButtons() {
        // start only begins the process. The authorization request itself is made in the
        // canAuthorize observer once that emits true.
        positiveButton.setOnClickListener {
            if (submitting) return@setOnClickListener

            submitting = true
            progressBar.visibility = VISIBLE

            authViewModel.start(
                userId = userIdentifier,
                providerId = providerIdentifier
            )
        }
        // Skips re-authorization and opens the provider detail screen with the same arguments used
        // after a successful authorization.
        negativeButton.setOnClickListener {
            findNavController().navigate(
                ProviderStateInfoFragmentDirections.toAccountProviderDetail(
                    providerIdentifier.toString(),
                    true
                ),
                defaultNavOptions
            )
        }
    }

    private fun showProviderState(providerWithAuthLog: DataProviderWithAuthLog) {
        // Only needsAuth is rendered; every other status pops back and returns before any view is
        // touched.
        when (providerWithAuthLog.authLog.authStatus) {
            DataProviderAuthStatus.active,
            DataProviderAuthStatus.needsVerification,
            DataProviderAuthStatus.intentionallyDisconnected,
            DataProviderAuthStatus.deleted -> {
                findNavController().popBackStack()
                return
            }
            DataProviderAuthStatus.needsAuth -> {
            }
        }

        // The date is formatted twice. The notification uses a pattern from a string resource
        // applied to the raw date. The explanation uses the localized medium date-time of the
        // converted local value.
        val authChangedDate = providerWithAuthLog.authLog.createDate
        val localDate = authChangedDate.toLocalDateTime()
        val authChangedDateTimeString = SimpleDateFormat(
            getString(R.string.provider_detail_source_inactive_since_datestring)
        ).format(authChangedDate)
        val authChangedLocalDateTimeString = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
            .format(localDate)
        // The let only gives the string a local name; the pair carries the notification text first
        // and the explanation second.
        val (notificationText, explanationText) = authChangedDateTimeString.let { authChangedDateTimeString ->
            getString(R.string.provider_state_info_source_inactive_since_notification_text, authChangedDateTimeString) to
                    getString(
                        R.string.provider_state_info_source_inactive_since_explanation_text,
                        authChangedLocalDateTimeString
                    )
        }

        notificationTextView.text = notificationText
        explanationTextView.text = explanationText

        // The letter avatar is built from the provider's name at size 400 and serves as both the
        // placeholder while the logo loads and the fallback if loading fails.
        val avatar = LetterAvatars.Companion.getAvatarDrawable(
            providerIconImageView.context,
            400,
            providerWithAuthLog.dataProvider.name
        )
        GlideUtilsKt.getGlideManager(providerIconImageView.context).load(providerWithAuthLog.dataProvider.logoUri)
            .placeholder(avatar)
            .error(avatar)
            .into(providerIconImageView)

        providerNameTextView.text = providerWithAuthLog.dataProvider.name
    }

}
