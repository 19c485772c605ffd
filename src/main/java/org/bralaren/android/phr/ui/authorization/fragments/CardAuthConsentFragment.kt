/*
 * Shows the health cards and health links that the view model loads for one identifier, lets the
 * user tick which ones to share, and then submits a share or decline decision before finishing the
 * host activity. onCreateView binds the views, builds the adapter and starts loading, in that
 * order. Each health-cards state from the view model is turned into rows by buildRows and handed
 * to the adapter. Checkbox clicks add or remove identifiers in the sets taken from the view
 * model's selectedCards and selectedLinks, then re-check the Share button. hasSelection and
 * submitConsent read those same properties back, so both sides must see the same set instances.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem as Row
import org.bralaren.android.phr.ui.authorization.HealthCardsState
import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.authorization.CardAuthViewModel
import org.bralaren.android.phr.ui.healthcard.issuerLogoUrl
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.ui.util.setTextWithMarkdownPath
import org.bralaren.android.common.time.dates.toLocalDateTime
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.ui.authorization.SingleInterappConsentActivity
import org.bralaren.android.phr.ui.util.CHLoading
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Consent screen hosted by SingleInterappConsentActivity; the positive button shares the ticked
 * items and the negative button declines.
 */
class CardAuthConsentFragment : Fragment() {
    /**
     * These lateinit views are assigned in onCreateView, so reading any of them before it runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var progressBar: CHLoading
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Assigned in setupRecyclerView, which must run before the health-cards observer first fires.
     */
    private lateinit var recyclerViewAdapter: RowAdapter
    private lateinit var buttonContainer: LinearLayout
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    /**
     * Built through the factory from ViewModelFactories.factory, so the view model's dependencies
     * come from there rather than a default constructor.
     */
    private val viewModel by viewModels<CardAuthViewModel>()

    /**
     * Parsed once, on first use, from the navigation argument string; every later access reuses
     * the same Identifier.
     */
    private val identifier: Identifier<SingleAuthorizationLaunchRequest> by lazy {
        val navArgs: CardAuthNavArgs by navArgs()
        Identifier.parse(navArgs.launchRequestIdentifier)
    }

    /**
     * Submit the consent followed by the user's selections.
     */
    private fun submitConsent(shared: Boolean) {
        // The progress bar shows and both buttons are disabled before shareConsent is called, so a
        // second tap cannot start another submission; the activity finishes once shareConsent
        // returns, whether the user shared or declined.
        viewModel.viewModelScope.launch {
            progressBar.isVisible = true
            positiveButton.isEnabled = false
            negativeButton.isEnabled = false
            viewModel.shareConsent(
                requireContext(),
                shared,
                identifier,
                viewModel.selectedCards,
                viewModel.selectedLinks,
                requireActivity().intent
            )
            requireActivity().finish()
        }
    }

    /**
     * True when at least one card or link is ticked; for example, zero cards and one link gives
     * true, while both sets empty gives false.
     */
    private fun hasSelection(): Boolean {
        return viewModel.selectedCards.isNotEmpty() || viewModel.selectedLinks.isNotEmpty()
    }

    /**
     * Navigate to the Health Card details.
     * @param identifier The identifier for the Health Card
     */
    private fun onViewHealthCardDetails(identifier: Identifier<*>) {
        // The identifier is passed to the navigation action in string form.
        val action = NavigationActions.healthCardDetails(identifier.toString())
        FragmentNavigation.navigate(this, action)
    }

    /**
     * Navigate to the Health Link details.
     * @param identifier The identifier for the Health Link
     */
    private fun onViewHealthLinkDetails(identifier: Identifier<*>) {
        val action = NavigationActions.healthLinkDetails(identifier.toString())
        FragmentNavigation.navigate(this, action)
    }

    /**
     * Updates the positive button's enabled state.
     * In other words, if the user has selected any cards or links, enable the button.
     */
    private fun updateShareButtonEnabledBySelection() {
        // Called after every checkbox click and from onResume, so the button matches the current
        // selection after the user returns from a details screen.
        positiveButton.isEnabled = hasSelection()
    }

    /**
     * Loads the Health Cards and Health Links and renders them once received.
     */
    private fun observeHealthCards() {
        // Loading starts before the observer is attached, and every emitted state rebuilds all
        // rows; a null state makes the !! throw NullPointerException.
        viewModel.loadHealthCards(requireContext(), identifier)
        viewModel.healthCards.observe(viewLifecycleOwner) { state: HealthCardsState? ->
            Timber.d("getHealthCardsForBrowsingLiveData received $state")
            // The progress bar hides and the buttons appear only once the first state arrives, so
            // the user cannot act before the list exists.
            progressBar.isVisible = false
            buttonContainer.isVisible = true
            val rows = buildRows(requireContext(), state!!)
            recyclerViewAdapter.setRowData(rows)
        }
    }

    /**
     * Sets up the [RecyclerView] to display various types of rows
     * representing the Health Cards and/or Health Links, if any.
     */
    private fun setupRecyclerView() {
        // The adapter gets the fragment's callbacks plus the view model's selection sets, which it
        // changes in place as boxes are ticked.
        val rowAdapter = RowAdapter(
            requireContext(),
            ::updateShareButtonEnabledBySelection,
            ::onViewHealthCardDetails,
            ::onViewHealthLinkDetails,
            viewModel.selectedCards,
            viewModel.selectedLinks
        )
        // Tells the RecyclerView that its own size does not change with the adapter's contents, so
        // it can skip re-measuring on updates.
        recyclerView.setHasFixedSize(true)

        // use a linear layout manager
        recyclerView.layoutManager = viewManager

        // specify an adapter
        recyclerView.adapter = rowAdapter
        recyclerViewAdapter = rowAdapter

        // Click listeners are attached here, after the buttons were found in onCreateView.
        positiveButton.setOnClickListener(::onPositiveClick)
        negativeButton.setOnClickListener(::onNegativeClick)
    }

    private fun onPositiveClick(view: View) {
        // The analytics event is recorded before the share submission starts.
        AnalyticsTracker.track(
            this,
            AnalyticsEvent.CLICK_INTERAPP_SHC_CONSENT_OK
        )
        submitConsent(true)
    }

    private fun onNegativeClick(view: View) {
        // A decline still goes through submitConsent, which sends shared = false and finishes the
        // activity.
        AnalyticsTracker.track(
            this,
            AnalyticsEvent.CLICK_INTERAPP_SHC_CONSENT_CANCEL
        )
        submitConsent(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_health_card_summary, container, false)
        Timber.d("SHC Auth consent fragment")
        // Setup views
        recyclerView = view.findViewById(R.id.recyclerView)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progressBar)
        buttonContainer = view.findViewById(R.id.button_container)
        positiveButton = view.findViewById(R.id.positiveButton)
        // Share starts disabled; it is enabled only when hasSelection becomes true.
        positiveButton.isEnabled = false
        negativeButton = view.findViewById(R.id.negativeButton)
        // Hide the activity's toolbar
        val activity = requireActivity() as SingleInterappConsentActivity
        activity.toolbar.visibility = View.GONE

        // Create the row adapter
        setupRecyclerView()
        // Fetch the availble Health Cards
        observeHealthCards()
        return view
    }

    override fun onResume() {
        super.onResume()
        // The screen event is sent on every resume, not just on first display.
        AnalyticsTracker.trackPage(
            this,
            AnalyticsEvent.PAGE_INTERAPP_SHC_AUTH
        )
        updateShareButtonEnabledBySelection()
    }

    companion object {
        /**
         * Creates Row items to render as part of a [RecyclerView].
         */
        private fun buildRows(context: Context, data: HealthCardsState): List<RowItem> {
            val rows = mutableListOf<RowItem>()
            // Header
            rows.add(RowItem.Header(data.appName))
            // Health Link Manifests
            val links = data.shlSummaries.map { RowItem.SHL(it) }
            // Health Cards
            val cards = data.shcs.map { shc ->

                val (issuer, issuerLogoUri) = when (val kind = shc.kind) {
                    is IssuerSummary.Known -> {

                        // Issued cards use the issuer's name and a logo URI from IssuerLogos;
                        // unknown issuers get a localized placeholder name and no logo.
                        kind.issuer.name to issuerLogoUrl(kind)
                    }

                    is IssuerSummary.Unknown -> {

                        context.getString(R.string.health_card_unknown_issuer) to null
                    }
                }

                // With a date, the issuer and the date are formatted together; without a date, the
                // whole text becomes the generic "unknown" string and the issuer is dropped.
                val issuerAndDate = shc.details.date?.let {

                    context.getString(
                        R.string.health_card_issuer_and_date,
                        issuer,
                        it,
                    )
                } ?: context.getString(R.string.unknown)

                // Unlike the value used for the date line, an unknown issuer here takes the card
                // kind's own text instead of the localized placeholder.
                val issuerName = when (val kind = shc.kind) {
                    is IssuerSummary.Known -> kind.issuer.name
                    is IssuerSummary.Unknown -> kind.name
                }

                // All display strings are resolved here, so binding only assigns text.
                RowItem.SHC(

                    shc.identifier,
                    issuerLogoUri,
                    issuerName,
                    shc.details?.cardType ?: context.getString(R.string.unknown),
                    shc.details.patientName ?: context.getString(R.string.unknown),
                    issuerAndDate
                )
            }
            rows.addAll(links)
            rows.addAll(cards)
            // There were no Health Links or Health Cards - inform the user
            if (links.isEmpty() && cards.isEmpty()) {
                // The footer shows the "no health cards" message when there is nothing to select.
                rows.add(RowItem.FooterRow)
            }
            return rows
        }
    }

    /**
     * Extends a [RecyclerView.Adapter] to bind the various [Row] objects.
     */
    private class RowAdapter(
        private val context: Context,
        /** Updates the Share button */
        private val isShareEnabledCallback: () -> Unit,
        /** Navigates to the Health Card details */
        private val onViewSHCDetails: (Identifier<*>) -> Unit,
        /** Navigates to the Health Link details */
        private val onViewSHLDetails: (Identifier<*>) -> Unit,
        /** Contains the selected card identifiers */
        private val selectedHealthCards: HashSet<Identifier<*>>,
        /** Contains the selected link identifiers */
        private val selectedHealthLinks: HashSet<Identifier<*>>
    ) : BaseRecyclerAdapter<ViewType, RowItem>() {
        /**
         * The formatter is built once per adapter from a localized pattern string and reused for
         * every link row.
         */
        private val dateFormatter = DateTimeFormatter.ofPattern(context.getString(R.string.date_time_long))

        /** Informs the User about a passcode protected Health Card, is possible */
        private fun onPasscodeClick(view: View) {
            // Shown when the passcode icon on an IPS link row is tapped.
            Toast.makeText(context, "This card is Passcode Protected", Toast.LENGTH_LONG).show()
        }

        /** Navigates to the Health Link details page */
        private fun onLinkItemClick(identifier: Identifier<*>, view: View) {
            onViewSHLDetails(identifier)
        }

        /** Invokes the callback to enable or disable the Share button */
        private fun onLinkCheckedChanged(
            viewHolder: ViewHolder,
            identifier: Identifier<*>,
            view: View,
        ) {
            // The click listener runs after the checkbox has toggled, so isChecked already holds
            // the new state. Because the set is a HashSet, adding an identifier twice or removing
            // one that is absent changes nothing.
            val shlViewHolder = viewHolder as ShlViewHolder

            if (shlViewHolder.checkBox.isChecked) {
                selectedHealthLinks.add(identifier)
            } else {
                selectedHealthLinks.remove(identifier)
            }

            isShareEnabledCallback()
        }

        /** Navigates to the Health Card details page */
        private fun onCardItemClick(row: RowItem.SHC, view: View) {
            onViewSHCDetails(row.identifier)
        }

        /** Invokes the callback to enable or disable the Share button */
        private fun onCardCheckedChanged(
            viewHolder: ViewHolder,
            row: RowItem.SHC,
            view: View,
        ) {
            // Same flow as for links, keyed by the card row's identifier.
            val shcViewHolder = viewHolder as ShcViewHolder

            if (shcViewHolder.checkBox.isChecked) {
                selectedHealthCards.add(row.identifier)
            } else {
                selectedHealthCards.remove(row.identifier)
            }

            isShareEnabledCallback()
        }


// row binding

        private fun bindLastUpdated(viewHolder: ShlViewHolder, shlCardSummary: SHLCardSummary) {
            // A lastUpdated of 0 is treated as an unknown time rather than formatted as the epoch.
            if (shlCardSummary.issuedDate == 0L) {
                viewHolder.lastUpdatedText.text = context.getString(R.string.health_card_summary_updated_unknown)
            } else {
                // The millisecond timestamp goes through Date to a LocalDateTime before being
                // formatted with the localized pattern.
                val lastUpdated = dateFormatter.format(Date(shlCardSummary.issuedDate).toLocalDateTime())
                viewHolder.lastUpdatedText.text = context.getString(R.string.health_card_summary_updated, lastUpdated)
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // A position outside the row list gives null, and nothing is bound.
            val row = rows.getOrNull(position) ?: return

            when(row) {
                is RowItem.Header -> {
                    val headerViewHolder = viewHolder as HeaderViewHolder
                    // The subheader text is built only from string resources plus a learn-more
                    // link target.
                    headerViewHolder.subheader.setTextWithMarkdownPath(
                        context,
                        context.getString(R.string.insufficient_coverage_description),
                        context.getString(R.string.app_name),
                        context.getString(R.string.learn_more_url_info_sharing)
                    )
                }

                is RowItem.SHL -> {
                    val shlViewHolder = viewHolder as ShlViewHolder
                    val summary = row.shlCardSummary
                    // Hide provider text
                    shlViewHolder.providerText.visibility = View.GONE
                    val identifier = Identifier.parse<SHLCardSummary>(summary.id)
                    // IPS links show their title, subtitle, last-updated time and a tappable
                    // passcode icon; payer links show a fixed title and the description, with no
                    // time or icon. Any other link type sets none of these views.
                    when (summary.type) {
                        SHLType.IPS -> {
                            shlViewHolder.titleText.text = summary.title
                            shlViewHolder.subtitleText.text = summary.displayName
                            bindLastUpdated(shlViewHolder, summary)
                            shlViewHolder.lastUpdatedText.visibility = View.VISIBLE
                            // Show the passcode icon
                            shlViewHolder.passcodeIcon.isVisible = true
                            shlViewHolder.passcodeIcon.setOnClickListener(::onPasscodeClick)
                        }

                        SHLType.PAYER -> {
                            shlViewHolder.titleText.text = context.getText(R.string.smart_health_link_title)
                            shlViewHolder.subtitleText.text = summary.description
                            shlViewHolder.lastUpdatedText.visibility = View.GONE
                            shlViewHolder.passcodeIcon.isVisible = false
                        }

                        else -> {}
                    }

                    // A tap on the row body opens the details screen, while a tap on the checkbox
                    // only changes the selection.
                    shlViewHolder.container.setOnClickListener { onLinkItemClick(identifier, it) }
                    // Holders are recycled, so the checkbox is restored from the set on every
                    // bind. Selection changes use a click listener, so setting isChecked here does
                    // not add or remove anything.
                    shlViewHolder.checkBox.isChecked = selectedHealthLinks.contains(identifier)
                    shlViewHolder.checkBox.setOnClickListener { onLinkCheckedChanged(viewHolder, identifier, it) }
                }

                is RowItem.SHC -> {
                    val shcViewHolder = viewHolder as ShcViewHolder
                    shcViewHolder.typeText.text = row.healthCardTypeText
                    shcViewHolder.issuerAndDateText.text = row.issuerAndDateText
                    shcViewHolder.patientNameText.text = row.patientName
                    // Hide the View Card button
                    shcViewHolder.viewCardButton.visibility = View.GONE
                    shcViewHolder.container.setOnClickListener { onCardItemClick(row, it) }
                    // As with links, the checked state is restored from the card selection set on
                    // every bind.
                    shcViewHolder.checkBox.isChecked = selectedHealthCards.contains(row.identifier)
                    shcViewHolder.checkBox.setOnClickListener { onCardCheckedChanged(viewHolder, row, it) }
                }

                is RowItem.FooterRow -> {
                    val footerViewHolder = viewHolder as FooterViewHolder
                    // The footer text is fixed; the row carries no data.
                    footerViewHolder.textView.setText(R.string.no_health_cards)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // A view type that maps to no ViewType entry throws IllegalArgumentException instead
            // of creating a holder.
            val type = ViewType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")
            val inflater = LayoutInflater.from(parent.context)

            // Each ViewType maps to exactly one holder class; the footer row uses SimpleTextView.
            return when(type) {
                ViewType.Header -> HeaderViewHolder(inflater, parent)
                ViewType.SHC -> ShcViewHolder(inflater, parent)
                ViewType.SHL -> ShlViewHolder(inflater, parent)
                ViewType.SimpleTextView -> FooterViewHolder(inflater, parent)
            }
        }
    }

    /**
     * View types used with the [RecyclerView.Adapter].
     */
    private enum class ViewType(override val value: Int) : ItemViewType {
        /**
         * These integers are the RecyclerView view-type values; each one must stay unique, or
         * associateBy keeps only the last entry.
         */
        Header(1),
        SHC(2),
        SimpleTextView(3),
        SHL(4);

        companion object {
            /**
             * The lookup map is built once from all entries, so fromValue is a map read that
             * returns null for unknown values.
             */
            private val valueMap = values().associateBy(ViewType::value)

            fun fromValue(value: Int): ViewType? {
                return valueMap[value]
            }
        }
    }

    /**
     * An item to display in a [RecyclerView].
     */
    private sealed class RowItem : Row<ViewType> {

        /**
         * Wraps one link summary; binding reads its type, title, subtitle, description, identifier
         * and last-updated time.
         */
        data class SHL(
            val shlCardSummary: SHLCardSummary,
        ) : RowItem() {
            override val viewType = ViewType.SHL
        }

        /**
         * Carries the card identifier used for selection and navigation, along with the display
         * strings prepared in buildRows.
         */
        data class SHC(
            val identifier: Identifier<*>,
            private val issuerLogoUri: String?,
            private val issuerTitle: String,
            val healthCardTypeText: String,
            val patientName: String,
            val issuerAndDateText: String,
        ) : RowItem() {
            override val viewType = ViewType.SHC
        }

        /**
         * Holds the app name from the loaded state.
         */
        data class Header(private val appName: String) : RowItem() {
            override val viewType = ViewType.Header
        }

        /**
         * A single shared instance, since the footer carries no data.
         */
        object FooterRow : RowItem() {
            override val viewType = ViewType.SimpleTextView
        }
    }
}
