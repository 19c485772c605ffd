/*
 * Shows one interapp SHL card. On view creation, it asks the view model to load the link for an
 * identifier from the navigation arguments. It then observes the UI state to toggle a loading
 * overlay, set the toolbar title and bind the card. A loaded link's URL is stored back into the
 * view model, so the view button and the card's callback can later open it in another activity. On
 * failure, the card shows a QR code set instead.
 */
package org.bralaren.android.phr.ui.shl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.ui.CustomToolbar
import org.bralaren.android.phr.ui.authorization.SingleInterappConsentActivity
import org.bralaren.android.phr.ui.util.CHLoading
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.ViewModelFactories

class SHLInterappCardDetailFragment : Fragment() {
    private lateinit var loadingLayer: CHLoading
    private lateinit var shlCardComponent: SHLCardComponent

    private val viewModel by viewModels<SHLInterappCardViewModel> {
        ViewModelFactories.create(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // bindViews runs first because the observer set up in observeState writes to the lateinit
        // views it assigns.
        return inflater.inflate(R.layout.fragment_interapp_card_detail, container, false).apply {
            bindViews(this)
            observeState()
            getToolbar()?.visibility = View.VISIBLE
        }
    }

    private fun bindViews(rootView: View) {
        loadingLayer = rootView.findViewById(R.id.loadingLayer)
        loadingLayer.message = requireContext().getString(R.string.loading_fetching_shl_data)

        shlCardComponent = rootView.findViewById(R.id.shlCardComponent)

        rootView.findViewById<TextView>(R.id.viewBtn).setOnClickListener {
            onViewSHLClicked()
        }
    }

    private fun observeState() {
        // Loading is requested on every view creation, including a recreated view, with the view's
        // lifecycle owner passed along.
        viewModel.load(requireContext(), getIdentifier(), viewLifecycleOwner)
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when (uiState) {
                is SHLUiState.Loading -> {
                    loadingLayer.visibility = View.VISIBLE
                }
                is SHLUiState.Refreshing -> {
                    loadingLayer.visibility = View.VISIBLE
                }
                is SHLUiState.Loaded -> {
                    // The URL is cached before the card is bound, so onViewSHLClicked reads the
                    // loaded link whether reached from viewBtn or the card.
                    viewModel.shlUrl = uiState.summary.shlLink
                    loadingLayer.visibility = View.GONE
                    updateTitle(uiState.summary.type)
                    shlCardComponent.bindSummary(uiState.summary, ::onViewSHLClicked)
                }
                is SHLUiState.Failed -> {
                    loadingLayer.visibility = View.GONE
                    shlCardComponent.bindQrCodeSet(uiState.qrCodeSet) {
                        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_INTERAPP_SHL_SHOW_QR)
                    }
                }
                else -> { /* Ignore */ }
            }
        }
    }

    private fun onViewSHLClicked() {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_INTERAPP_SHL_ITEM_VIEW)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.shlUrl))
        // The intent is started only when some activity can handle it; otherwise the click just
        // logs the event.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    private fun updateTitle(shlType: SHLType) {
        // The when is exhaustive over SHLType, so a new type needs a title here.
        val title = when (shlType) {
            SHLType.IPS -> requireContext().getString(R.string.shl_type_ips_title)
            SHLType.PAYER -> requireContext().getString(R.string.shl_type_payer_title)
        }
        getToolbar()?.setTitle(title)
    }

    private fun getToolbar(): CustomToolbar? {
        // This is null when another activity hosts the fragment, making every toolbar call a
        // no-op.
        return (context as? SingleInterappConsentActivity)?.toolbar
    }

    private fun getIdentifier(): Identifier<EncryptedSHL> {
        // The identifier argument arrives as a string and is parsed on each call.
        val navArgs by navArgs<SHLInterappCardDetailArgs>()
        return Identifier.parse(navArgs.identifier)
    }
}
