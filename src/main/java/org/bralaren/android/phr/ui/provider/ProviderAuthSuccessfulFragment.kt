/*
 * Shows the result of a provider authorization (the provider's logo and name, the patient's name
 * and birth date, and an active status) and lets the user confirm or cancel it. onCreateView binds
 * the views, reads the onboarding flag from the navigation arguments, wires the buttons and starts
 * observing the activity-scoped view model, whose currentUser and currentProvider feed the
 * display. Confirming records the verification and then calls navigateOnAuth, which subclasses may
 * override. Cancelling clears the pending request and pops the back stack.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard
import org.bralaren.android.phr.util.LetterAvatars
import org.bralaren.android.phr.util.GlideUtilsKt
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

open class ProviderAuthSuccessfulFragment: Fragment() {

    private lateinit var providerIcon: ImageView
    private lateinit var providerNameTextView: TextView
    private lateinit var patientNameTextView: TextView
    private lateinit var patientDobTextView: TextView
    private lateinit var providerStatusTextView: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    /**
     * Filled from the isOnboarding navigation argument. It controls the fake toolbar's visibility
     * and is passed to navigateOnAuth as its onboarding flag.
     */
    private var showFakeToolbar = false

    private fun configureViews(rootView: View) {
        positiveButton.setOnClickListener {
            proceed()
        }
        negativeButton.setOnClickListener {
            // Runs in the view model's scope, so clearing the request completes even if the view
            // is gone. isAdded is checked first because findNavController needs an attached
            // fragment.
            viewModel.viewModelScope.launch {
                viewModel.clearCurrentAuthRequest()
                if (isAdded) {
                    findNavController().popBackStack()
                }
            }
        }
        rootView.findViewById<View>(R.id.fake_toolbar).apply {
            visibility = if (showFakeToolbar) View.VISIBLE else View.GONE
        }
    }

    //NB: must be app-level viewmodel
    private val viewModel: ProviderAuthViewModel by activityViewModels {
        // activityViewModels shares one instance across the activity's fragments, which is how a
        // user and provider set outside this fragment reach it.
        ViewModelFactories.create(this)
    }

    private fun observeViewModel() {
        viewModel.currentUser.observe(viewLifecycleOwner) { user ->
            user?.let {
                // The summary is bound only if a provider is already set when a user value
                // arrives. A later provider change reaches only the provider observer below.
                viewModel.currentProvider.value?.let { provider ->
                    val values = viewModel.getPatientResourceValues(user.identifier, provider.identifier)
                    values?.let {
                        bindPatientSummary(it)
                    }
                }
            }
        }
        viewModel.currentProvider.observe(viewLifecycleOwner) { provider ->
            provider?.let {
                val context = providerIcon.context
                // One letter avatar built from the provider name serves as both placeholder and
                // error image, so a missing or failing logo still shows the initials.
                val placeholder = LetterAvatars.Companion.getAvatarDrawable(context, 400, provider.name)
                GlideUtilsKt.getGlideManager(context).load(provider.logoUri)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(providerIcon)
                providerNameTextView.text = provider.name
            }
        }
    }

    private fun bindPatientSummary(values: PatientResourceValues) {
        patientNameTextView.text = values.name
        // A null birth date shows "--" instead of a formatted date.
        patientDobTextView.text = values.dob?.format(
                DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        ) ?: "--"
        providerStatusTextView.text = requireContext().getString(R.string.generic_active)
    }

    private fun proceed() {
        // The destination is captured before the coroutine starts. If the user has moved on by the
        // time verification finishes, or a second tap already navigated, the comparison fails and
        // no extra navigation happens.
        val startDestination = findNavController().currentDestination
        viewModel.viewModelScope.launch {
            viewModel.currentUser.value?.let { user ->
                viewModel.currentProvider.value?.let { provider ->
                    viewModel.userVerifiedProviderAuth(user.identifier, provider.identifier)
                    if (isAdded && findNavController().currentDestination == startDestination) {
                        navigateOnAuth(showFakeToolbar)
                    }
                }
            }
        }
    }

    /**
     * With onboarding true this follows the toAuthSuccessNext direction, otherwise it goes to
     * provider_auth_redirect. Both routes use the same slide animations.
     */
    open fun navigateOnAuth(onboarding: Boolean) {
        val options = navOptions {
            anim {
                enter = R.anim.slide_in_right
                exit = R.anim.slide_out_left
                popEnter = R.anim.slide_in_left
                popExit = R.anim.slide_out_right
            }
        }
        if (!onboarding) {
            findNavController().navigate(R.id.provider_auth_redirect, null, options)
        } else {
            findNavController().navigate(
                ProviderAuthSuccessfulFragmentDirections.toAuthSuccessNext(),
                options
            )
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.provider_auth_successful_fragment,
                container, false)?.apply {
            providerIcon = findViewById(R.id.provider_icon)
            providerNameTextView = findViewById(R.id.provider_name_textview)
            patientNameTextView = findViewById(R.id.patient_name_textview)
            patientDobTextView = findViewById(R.id.patient_dob_textview)
            providerStatusTextView = findViewById(R.id.provider_status_textview)
            positiveButton = findViewById(R.id.positive_button)
            negativeButton = findViewById(R.id.negative_button)
            // This must be read before configureViews runs, because configureViews uses
            // showFakeToolbar to set the fake toolbar's visibility.
            showFakeToolbar = navArgs<ProviderAuthSuccessfulFragmentArgs>().value.isOnboarding
            //Call binding methods
            configureViews(this)
            observeViewModel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
