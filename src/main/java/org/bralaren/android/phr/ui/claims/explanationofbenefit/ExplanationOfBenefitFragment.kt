/*
 * Shows one claim record. On view creation it parses the record id from the navigation arguments,
 * asks the view model to load that record, and redraws on every view state it emits. While
 * loading, only the progress bar shows; afterwards the loaded group shows a title, a last-updated
 * line and two sections, and the second section links to payment detail. The FHIR data row opens
 * raw data once the state carries a patient identifier, and the beta banner starts a feedback
 * email.
 */
package org.bralaren.android.phr.ui.claims.explanationofbenefit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.ui.resource.ResourceDetailFragmentClaimsBrowserDirections
import org.bralaren.android.phr.ui.claims.ui.BetaSection
import org.bralaren.android.phr.ui.claims.ui.EobSection
import org.bralaren.android.phr.ui.util.EmailFeedbackHelper
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories

class ExplanationOfBenefitFragment : Fragment() {
    private val navArgs: ExplanationOfBenefitFragmentArgs by navArgs()
    private val viewModel: ExplanationOfBenefitViewModel by viewModels { ViewModelFactories.create(this) }

    private lateinit var progressBar: ProgressBar
    private lateinit var serviceSection: EobSection
    private lateinit var costSummarySection: EobSection
    private lateinit var loadedDataGroup: Group
    private lateinit var eobName: TextView
    private lateinit var lastUpdated: TextView
    private lateinit var showFhirData: LinearLayout
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Assigned in onCreateView before the view state is observed, so the FHIR click handler can
     * read it later.
     */
    private lateinit var recordIdentifier: Identifier<EncryptedFHIRRRecord>


    /**
     * Parses the navigation argument again instead of using the field, then passes the id on as
     * text in the payment-detail directions.
     */
    private fun handleNavigateToPaymentDetail() {
        val recordIdentifier = Identifier.parse<EncryptedFHIRRRecord>(navArgs.recordId)
        val navigationDirections = ExplanationOfBenefitDirections.paymentDetail(recordIdentifier.toString())
        FragmentNavigation.navigate(this, navigationDirections)
    }

    private fun renderState(model: EobViewState) {
        if (model.isLoading) {
            progressBar.isGone = false
            loadedDataGroup.isGone = true
        } else {
            progressBar.isGone = true
            loadedDataGroup.isGone = false

            // A state that is not loading must carry content; if content is null here, the `!!`
            // throws a NullPointerException.
            val content = model.content!!
            // A null or empty title hides the name view rather than showing blank text.
            if (!content.header.title.isNullOrEmpty()) {
                eobName.isGone = false
                eobName.text = content.header.title
            } else {
                eobName.isGone = true
            }

            lastUpdated.text = content.header.lastUpdated

            // Sections are filled only when there are at least two items: item 0 goes to services
            // and item 1 to cost summary, which gets the payment-detail tap handler. With one
            // item, both sections keep whatever they showed before, and items past index 1 are
            // ignored.
            if (content.items.size >= 2) {
                serviceSection.setSection(content.items[0], null)
                costSummarySection.setSection(content.items[1], ::handleNavigateToPaymentDetail)
            }

            val user = model.user
            val identifier = user?.identifier

            // The listener is attached only when an identifier exists; a later state without a
            // user leaves any earlier listener in place.
            if (identifier != null) {

                showFhirData.setOnClickListener {
                    navigateToFhirData(identifier, it)
                }
            }

        }
    }

    private fun navigateToFhirData(identifier: Identifier<*>, view: View) {
        FragmentNavigation.navigate(
            this,
            ResourceDetailFragmentClaimsBrowserDirections.actionResourceDetailDestToClaimsBrowserFhirSourceDataDest(
                recordIdentifier.toString(),
                identifier.toString(),
                false
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_explanation_of_benefit, container, false)
        layoutManager = LinearLayoutManager(requireContext())

        recordIdentifier = Identifier.parse(navArgs.recordId)
        viewModel.loadRecord(requireContext(), recordIdentifier)
        // Observation is registered before the views are looked up. This works because LiveData
        // delivers only once the view lifecycle is started, which is after this method returns.
        viewModel.getViewState().observe(viewLifecycleOwner, this::renderState)

        progressBar = view.findViewById(R.id.progressBar)
        serviceSection = view.findViewById(R.id.services)
        costSummarySection = view.findViewById(R.id.costSummary)
        loadedDataGroup = view.findViewById(R.id.loadedDataGroup)
        eobName = view.findViewById(R.id.eob_name)
        lastUpdated = view.findViewById(R.id.last_updated)
        showFhirData = view.findViewById(R.id.show_fhir_data)

        view.findViewById<BetaSection>(R.id.betaSection).setOnEmailFeedbackClicked {
            EmailFeedbackHelper.send(this, getString(R.string.feedback_email_recipient), getString(R.string.email_feedback_subject_lighthouse), getString(R.string.email_feedback_content_lighthouse))
        }

        return view
    }

    companion object
}
