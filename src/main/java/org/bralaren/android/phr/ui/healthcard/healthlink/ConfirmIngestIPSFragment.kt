/*
 * Shows a confirmation screen for importing the health record payload held in the shared
 * health-link view model's ingestResult. onCreateView reads that payload and either sends the user
 * to the wallet or asks IngestIpsViewModel to load it and wires the observers. Each modelState
 * value drives renderModel, which shows either data-type counts or a no-records explanation, plus
 * an SHL card when a summary exists. Accepting calls insertIps and waits for insertDone. Finishing
 * or cancelling clears ingestResult and pops back to the navigation graph's start destination.
 */
package org.bralaren.android.phr.ui.healthcard.healthlink

import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.model.IpsCleanupScope
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import org.bralaren.android.phr.ui.healthcard.ShlCardViewFactory
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.widget.MessageDialog
import timber.log.Timber

class ConfirmIngestIPSFragment : Fragment() {

    /**
     * Scoped to this fragment, so the loaded model is dropped when the fragment goes away.
     */
    private val ingestIpsViewModel: IngestIpsViewModel by viewModels { ViewModelFactories.create(this) }
    /**
     * These view references are assigned in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var acceptButton: Button
    private lateinit var rejectButton: TextView
    private lateinit var explanation: TextView
    private lateinit var explanationLayout: LinearLayout
    private lateinit var explanationNoRecordsLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var shlCard: CardView
    private lateinit var dataTypeCounts: DataTypeCountsCard

    /**
     * Activity-scoped, so ingestResult set by an earlier screen is readable here and clearing it
     * affects the whole activity.
     */
    private val healthLinkViewModel: HealthLinkViewModel by activityViewModels { ViewModelFactories.create(this) }
    private val phrViewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }

    private fun showInfoDialog() {
        MessageDialog.MessageDialogBuilder(requireContext())
            .setMessageResId(R.string.toc_dialog_body)
            .createAndShow()
    }

    /**
     * Requires model.shlSummary() to be non-null, or the !! throws; renderModel checks this before
     * calling.
     */
    private fun addShlCard(model: IngestIpsModel) {
        val cardView = ShlCardViewFactory.createView(
            requireContext(),
            model.shlSummary()!!,
        )
        shlCard.addView(cardView)
        shlCard.visibility = View.VISIBLE
    }

    private fun renderModel(model: IngestIpsModel) {
        progressBar.visibility = View.GONE
        val counts = model.counts()
        // Both checks must pass. For example, hasCounts() true with counts() null still shows the
        // no-records layout.
        if (model.hasCounts() && counts != null) {
            dataTypeCounts.setDataTypeCounts(counts, hideIfEmpty = true)
            explanationLayout.visibility = View.VISIBLE
            explanationNoRecordsLayout.visibility = View.GONE
        } else {
            explanationLayout.visibility = View.GONE
            explanationNoRecordsLayout.visibility = View.VISIBLE
        }
        if (model.shlSummary() != null) addShlCard(model)
    }

    private fun observeViewModels() {
        acceptButton.setOnClickListener { onAcceptClicked() }
        rejectButton.setOnClickListener { onRejectClicked() }
        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed,
        // so callbacks never touch stale views.
        ingestIpsViewModel.modelState.observe(viewLifecycleOwner) { model ->
            renderModel(model)
        }
        ingestIpsViewModel.insertDone.observe(viewLifecycleOwner) { done ->
            Timber.d("Insert ips callback ${done}")
            // Resetting to false means a later observer delivery does not repeat the navigation;
            // the posted false arrives asynchronously and fails the check below.
            ingestIpsViewModel.insertDone.postValue(false)
            if (done) {
                progressBar.visibility = View.GONE
                // Clears the shared payload so no other screen can ingest it again.
                healthLinkViewModel.ingestResult.postValue(null)
                Timber.d("navigate to wallet")
                leaveIngestFlow()
            }
        }
    }

    private fun onAcceptClicked() {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_INGEST_IPS_CONF_YES)
        progressBar.visibility = View.VISIBLE
        // Cast to a nullable Payload: null passes through, but any other IngestIpsInput subtype
        // throws ClassCastException.
        val ips = healthLinkViewModel.ingestResult.value as IngestIpsInput.Payload?
        val model = ingestIpsViewModel.modelState.value
        // The progress bar stays visible until the insertDone observer hides it.
        ingestIpsViewModel.insertIps(ips, model, requireContext())
    }

    private fun onRejectClicked() {
        onCancelClicked()
    }

    private fun setupExplanation() {
        explanation.setText(R.string.ingest_ips_explanation)
        explanation.setOnClickListener {
            showInfoDialog()
        }
    }

    private fun onCancelClicked() {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_INGEST_IPS_CONF_CANCEL)
        healthLinkViewModel.ingestResult.postValue(null)
        // When phrViewModel has data, it only clears that data and stays on this screen; it leaves
        // the flow only when there is no data.
        if (phrViewModel.hasData()) phrViewModel.clearData() else leaveIngestFlow()
    }

    private fun leaveIngestFlow() {
        // Launched in the view model's scope, so the work is tied to that view model rather than
        // to the fragment's view.
        ingestIpsViewModel.viewModelScope.launch {
            findNavController().apply {
                val navDestination = graph.startDestinationId
                // With inclusive false, every entry above the start destination is popped and the
                // start destination remains.
                popBackStack(navDestination, false)
                phrViewModel.clearIpsData(IpsCleanupScope.All)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_confirm_ingest_ips, container, false)

        progressBar = view.findViewById(R.id.progress_bar)
        acceptButton = view.findViewById(R.id.accept_button)
        rejectButton = view.findViewById(R.id.reject_button)
        explanation = view.findViewById(R.id.explanation)
        explanationLayout = view.findViewById(R.id.explanation_main_layout)
        explanationNoRecordsLayout = view.findViewById(R.id.explanation_no_records_layout)
        shlCard = view.findViewById(R.id.ingest_ips_card_container)
        dataTypeCounts = view.findViewById(R.id.data_type_counts)
        // Hidden until Accept is tapped.
        progressBar.visibility = View.GONE

        val ips = healthLinkViewModel.ingestResult.value as IngestIpsInput.Payload?
        if (ips == null) {
            Timber.d("No valid ingest ips found, shouldn't happen")
            findNavController().navigate(WalletNavigation.toWallet())
        } else {
            ingestIpsViewModel.loadIps(requireContext(), ips)

            setupExplanation()
            observeViewModels()
        }

        return view
    }
}
