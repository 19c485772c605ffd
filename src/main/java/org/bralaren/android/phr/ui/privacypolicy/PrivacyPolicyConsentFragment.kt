/*
 * Shows the privacy policy consent screen. Accepting shows a spinner and asks the screen's view
 * model to record consent. When a result arrives, the spinner is hidden, and either the
 * activity-wide view model is told consent was accepted or a toast reports failure. Declining
 * navigates to home without recording anything. Views are bound in onCreateView, so listeners and
 * the observer attach afterwards in onViewCreated.
 */
package org.bralaren.android.phr.ui.privacypolicy

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R

class PrivacyPolicyConsentFragment: Fragment() {

    /**
     * Scoped to this fragment, while activityViewModel is shared with the host activity and its
     * other fragments.
     */
    private val consentViewModel: PrivacyPolicyConsentViewModel by viewModels(factoryProducer = { ViewModelFactories.create(this) })
    private val activityViewModel: PhrViewModel by activityViewModels(factoryProducer = { ViewModelFactories.create(this) })

    private lateinit var acceptButton: Button
    private lateinit var declineButton: Button
    private lateinit var bodyTextView: TextView
    private lateinit var progressBar: ProgressBar


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_privacy_policy_consent, container, false)

        acceptButton = view.findViewById(R.id.button_accept)
        declineButton = view.findViewById(R.id.button_decline)
        bodyTextView = view.findViewById(R.id.text_body)
        progressBar = view.findViewById(R.id.progress_bar)

        // Lets links in the body text respond to taps.
        bodyTextView.movementMethod = LinkMovementMethod.getInstance()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        acceptButton.setOnClickListener { onAcceptClicked(it) }
        declineButton.setOnClickListener { onDeclineClicked(it) }

        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed; every
        // result, success or failure, hides the spinner.
        consentViewModel.results.observe(viewLifecycleOwner) {
            progressBar.visibility = View.GONE
            when (it) {
                is PrivacyPolicyConsentViewModel.Result.Accepted -> activityViewModel.onConsentAccepted()
                is PrivacyPolicyConsentViewModel.Result.Failed -> {
                    // Context is null once the fragment is detached, in which case the failure
                    // toast is skipped.
                    context?.let {
                        Toast.makeText(it, R.string.privacy_consent_failed, Toast.LENGTH_LONG ).show()
                    }
                }
            }
        }
    }

    private fun onAcceptClicked(view: View) {
        progressBar.visibility = View.VISIBLE
        consentViewModel.acceptConsent()
    }

    private fun onDeclineClicked(view: View) {
        FragmentNavigation.navigate(this, Destinations.home())
    }
}
