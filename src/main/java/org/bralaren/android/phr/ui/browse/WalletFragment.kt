/*
 * Shows the wallet as a RecyclerView with an add-card button first, then either an empty-state row
 * or a single row that stacks every card, and a view-expired button when expired cards exist.
 * onCreateView builds the views and the adapter, starts WalletViewModel loading, and observes its
 * state. Each state that is not refreshing goes through buildRows and updateWallet, which submits
 * the rows, applies any saved scroll position and may schedule a reload. Open-file and open-data
 * events come from the activity-scoped PhrViewModel and are imported through CredentialImporter.
 * onPause stores the scroll position in the view model, and onResume starts a refresh.
 */
package org.bralaren.android.phr.ui.browse

import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.analytics.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.phr.ui.addhealthdata.HealthCardImporter
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SearchView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.CHLoading
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

import timber.log.Timber

class WalletFragment : Fragment() {

    /**
     * Each row kind has a numeric code, and onCreateViewHolder gets the kind back from that code
     * through fromValue. The codes must be distinct, because associateBy keeps only the last entry
     * for a repeated key, so a duplicate would hide another kind.
     */
    private enum class ViewType(override val value: Int) : ItemViewType {
        AddCardButton(1),
        HealthCardEmptyState(6),
        ViewExpiredCardsButton(7),
        StackedCards(8);

        companion object {
            // Lookup of view types by their numeric value
            private val valueMap = values().associateBy { it.value }

            /**
             * Returns null for a code that no constant has, and onCreateViewHolder then throws.
             */
            fun fromValue(value: Int): ViewType? = valueMap[value]
        }
    }

    /**
     * Rows that carry no data are singletons. StackedCards is a data class, so two instances
     * holding equal lists compare equal.
     */
    private sealed class WalletRowIdentifier : RowItem<ItemViewType> {
        object AddCardRow : WalletRowIdentifier() {
            override val viewType = ViewType.AddCardButton
        }
        object ViewExpiredRow : WalletRowIdentifier() {
            override val viewType = ViewType.ViewExpiredCardsButton
        }

        data class StackedCards(
            val shlCardSummaries: List<SHLCardSummary>,
            val healthCardSummaries: List<HealthCardSummary>
        ) : WalletRowIdentifier() {
            override val viewType = ViewType.StackedCards
        }
        object EmptyStateRow : WalletRowIdentifier()  {
            override val viewType = ViewType.HealthCardEmptyState
        }
    }

    /**
     * Events are observed for as long as the view lives. For file and data imports the pending
     * event is cleared before the import coroutine starts in the wallet view model's scope.
     */
    private fun observeState() {
        browseViewModel.events().observe(viewLifecycleOwner) { event ->
            when (event) {
                is WalletEvent.OpenFile -> {
                    browseViewModel.setPendingEvent(null)
                    walletViewModel.viewModelScope.launch {
                        this@WalletFragment.processHealthCardFile(event.uri())
                    }
                }
                is WalletEvent.OpenData -> {
                    browseViewModel.setPendingEvent(null)
                    walletViewModel.viewModelScope.launch {
                        this@WalletFragment.processHealthCardData(event.data())
                    }
                }
                is WalletEvent.OpenExpired -> {
                    walletViewModel.viewModelScope.launch {
                        FragmentNavigation.navigate(this@WalletFragment, WalletDirections.viewExpired())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The wallet view model is scoped to this fragment; PhrViewModel is scoped to the activity, so
     * its events and debounce are shared with the activity.
     */
    private val walletViewModel: WalletViewModel by viewModels { ViewModelFactories.create(this) }
    private val browseViewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }

    private var refreshNeeded = false
    private var hasLoaded = false
    private lateinit var loadingLayer: CHLoading
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: WalletAdapter

    /**
     * Sets hasLoaded as a side effect on every call. The result is true if any health card expires
     * after the cutoff: with a cutoff of June 1, one card expiring July 1 gives true.
     */
    private fun hasExpiringCards(walletModel: WalletModel): Boolean {
        hasLoaded = true
        return walletModel.healthCardSummaries().any { it.expiryDate().after(browseViewModel.expiryCutoff()) }
    }

    /**
     * If the tap only took focus away from the search field, it is consumed and nothing navigates.
     */
    private fun onRowPressListener(identifier: WalletRowIdentifier) {
        if (clearSearchFocus()) return

        when (identifier) {
            is WalletRowIdentifier.AddCardRow -> {
                FragmentNavigation.navigate(this, WalletDirections.addCard())
            }
            is WalletRowIdentifier.ViewExpiredRow -> {
                FragmentNavigation.navigate(this, WalletDirections.viewExpired())
            }
            else -> {}
        }
    }

    /**
     * The loading layer stays visible until the state observer in onCreateView sees a state that
     * is not loading. On completion the app opens the card viewer at index 0 with the ids of all
     * imported credentials.
     */
    private suspend fun processHealthCardFile(uri: Uri) {
        Timber.d("Processing SMART Health Card file $uri")
        loadingLayer.visibility = View.VISIBLE
        HealthCardImporter.importFromFile(
            context = requireContext(),
            readFile = {
                walletViewModel.processFile(this.requireContext(), uri)
            },
            onImported = { results ->
                FragmentNavigation.navigate(this, WalletDirections.showCards(0, results.map { it.healthCard().recordId() }.toTypedArray()))
            },
            needsInsertion = walletViewModel::vcNeedsInsertion,
            onError = { FragmentDialogs.show(this, it, true) }
        )
    }

    /**
     * Follows the same import path as processHealthCardFile; only the importVc step differs,
     * because it parses a raw string instead of reading a URI.
     */
    private suspend fun processHealthCardData(data: String) {
        Timber.d("Processing SMART Health Card data $data")
        loadingLayer.visibility = View.VISIBLE
        HealthCardImporter.importFromFile(
            context = requireContext(),
            readFile = {
                walletViewModel.processData(this.requireContext(), data)
            },
            onImported = { results ->
                FragmentNavigation.navigate(this, WalletDirections.showCards(0, results.map { it.healthCard().recordId() }.toTypedArray()))
            },
            needsInsertion = walletViewModel::vcNeedsInsertion,
            onError = { FragmentDialogs.show(this, it, true) }
        )
    }

    /**
     * Jumps to the adapter's last position whenever any stacked row exists. With [AddCard,
     * StackedCards, ViewExpired] that is position 2, the view-expired button.
     */
    private fun scrollToLastStack(rows: List<WalletRowIdentifier>) {
        val stackedCardsRows = rows.filterIsInstance<WalletRowIdentifier.StackedCards>()
        if (stackedCardsRows.any()) {
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * The reload is passed to the shared view model's debounce with a 120 ms value and then runs
     * in the wallet view model's scope.
     */
    private fun scheduleRefresh() {
        browseViewModel.debounce(120L) {
            walletViewModel.viewModelScope.launch {
                walletViewModel.reloadWallet(activity as MainActivity)
            }
        }
    }

    /**
     * Runs on the main dispatcher because it touches the adapter and the layout manager.
     */
    private fun updateWallet(walletModel: WalletModel) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val newRows = WalletFragment.buildRows(walletModel)

            adapter.setRowData(newRows)

            // A saved scroll state is applied once and then cleared, so later updates do not jump
            // back to it.
            val savedScroll = walletViewModel.getScrollState()
            savedScroll?.let {
                viewManager.onRestoreInstanceState(it)
                walletViewModel.setScrollState(null)
            }

            // When no saved state was restored and a stack exists, this moves the list to the
            // last row.
            if (savedScroll == null) scrollToLastStack(newRows)

            // Because of short-circuiting, needsRefresh is called only when some card expires
            // after the cutoff.
            if (hasExpiringCards(walletModel) && walletViewModel.needsRefresh(activity as MainActivity)) {
                scheduleRefresh()
            }
        }
    }

    private fun setupRecyclerView() {
        // The progress bar stays visible until the first state reaches the observer, which sets it
        // from isRefreshing.
        progressBar.visibility = View.VISIBLE
        val newAdapter = WalletAdapter(::onRowPressListener, ::onHealthCardClicked, ::onSHLClicked)

        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            // Inside apply this assigns RecyclerView.adapter, not the fragment's field.
            adapter = newAdapter
        }

        // Sets the fragment's own field, which clearSearchFocus and scrollToLastStack read.
        adapter = newAdapter
    }

    /**
     * Binds rows to holders and passes taps back to the fragment through the three callbacks given
     * to its constructor.
     */
    private class WalletAdapter(
        private val onRowPressListener: (WalletRowIdentifier) -> Unit,
        private val onHealthCardClicked: (HealthCardSummary) -> Unit,
        private val onSHLClicked: (SHLCardSummary) -> Unit
    ) : BaseRecyclerAdapter<ItemViewType, WalletRowIdentifier>() {

        private var searchView: SearchView? = null

        /**
         * clearSearchFocus reads the search field through this getter.
         */
        fun getSearchView(): SearchView? = searchView

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside currentList binds nothing.
            val item = rows.getOrNull(position) ?: return

            when (item) {
                is WalletRowIdentifier.AddCardRow -> {
                    (holder as AddCardHolder).button.apply {
                        setText(R.string.add_card)
                        setOnClickListener { onRowPressListener(item) }
                    }
                }
                is WalletRowIdentifier.ViewExpiredRow -> {
                    (holder as ViewExpiredHolder).button.apply {
                        setText(R.string.view_expired_cards)
                        setOnClickListener { onRowPressListener(item) }
                    }
                }
                is WalletRowIdentifier.StackedCards -> {
                    (holder as StackedCardsHolder).view.bind(
                        item.healthCardSummaries,
                        item.shlCardSummaries,
                        onHealthCardClicked,
                        onSHLClicked
                    )
                }
                else -> {}
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (ViewType.fromValue(viewType)) {
                ViewType.AddCardButton -> {
                    AddCardHolder(LayoutInflater.from(parent.context), parent)
                }
                ViewType.HealthCardEmptyState -> {
                    EmptyStateHolder(LayoutInflater.from(parent.context), parent)
                }
                ViewType.ViewExpiredCardsButton -> {
                    ViewExpiredHolder(LayoutInflater.from(parent.context), parent)
                }
                ViewType.StackedCards -> {
                    StackedCardsHolder(StackedCardsView(parent.context))
                }
                else -> throw IllegalArgumentException("Unrecognized view type")
            }
    }

    // Clears the search field's focus; returns whether it had focus
    private fun clearSearchFocus(): Boolean {
        // With no search view this returns false, so row taps go ahead.
        return adapter.getSearchView()?.run {
            val hadFocus = hasFocus()
            clearFocus()
            hadFocus
        } ?: false
    }

    fun onHealthCardClicked(healthCardSummary: HealthCardSummary) {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_SHC_CARD_ITEM)

        // The card is identified to the destination by its id converted to a string.
        FragmentNavigation.navigate(
            this,
            WalletDirections.healthCard(healthCardSummary.id().toString())
        )
    }

    fun onSHLClicked(shlCardSummary: SHLCardSummary) {
        // IPS cards log a plain event, payer cards log with the provider name as a property, and
        // other types log nothing; every type then navigates by its identifier.
        when (shlCardSummary.type) {
            SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_IPS_CARD_ITEM)
            SHLType.PAYER -> AnalyticsTracker.trackWithParams(this, AnalyticsEvent.CLICK_WALLET_PAYER_CARD_ITEM, Pair("provider_name", shlCardSummary.issuer))
            else -> {}
        }

        FragmentNavigation.navigate(
            this,
            WalletDirections.shlCard(shlCardSummary.id)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The views must be looked up before setupRecyclerView runs, because it uses recyclerView,
        // viewManager and progressBar.
        val root = inflater.inflate(R.layout.fragment_wallet, container, false)
        recyclerView = root.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = root.findViewById(R.id.refreshing_progress)
        loadingLayer = root.findViewById(R.id.loading_layer)
        loadingLayer.message = getString(R.string.processing_health_card)
        setupRecyclerView()

        // load is started before the state observer is attached.
        walletViewModel.load(requireContext())
        walletViewModel.state().observe(viewLifecycleOwner) {
            // The loading layer covers imports and the initial load; the progress bar only shows a
            // refresh that runs while the list is not loading.
            if (it.isLoading) {
                loadingLayer.visibility = View.VISIBLE
            } else {
                loadingLayer.visibility = View.GONE
                progressBar.visibility = if (it.isRefreshing) View.VISIBLE else View.GONE
            }

            // Only states that are not refreshing reach buildRows from here.
            if (!it.isRefreshing) updateWallet(it)
        }

        // Tapping the background clears focus from the search field.
        root.setOnClickListener { clearSearchFocus() }

        observeState()

        return root
    }

    override fun onPause() {
        super.onPause()
        // The scroll position is kept in the view model, which outlives this view, and the next
        // updateWallet applies it.
        walletViewModel.setScrollState(viewManager.onSaveInstanceState())
        // unbind here pairs with bind in onResume.
        FragmentDialogs.pause(this)
    }

    override fun onResume() {
        super.onResume()
        refreshNeeded = false
        // Every resume starts a wallet refresh.
        walletViewModel.refresh()
        FragmentDialogs.resume(this)
    }

    companion object {
        /**
         * An empty wallet with no expired cards gives [AddCard, EmptyState]. Two health cards, one
         * SHL card and some expired cards give [AddCard, StackedCards(1 SHL, 2 health),
         * ViewExpired]. All current cards share one stacked row.
         */
        private fun buildRows(walletModel: WalletModel): List<WalletRowIdentifier> {
            val rows = ArrayList<WalletRowIdentifier>()
            rows.add(WalletRowIdentifier.AddCardRow)

            val trailingRows = when {
                // A refreshing model gets no middle row, so neither the stack nor the empty state
                // is shown.
                walletModel.isRefreshing -> emptyList()
                walletModel.healthCardSummaries().isEmpty() && walletModel.shlCardSummaries().isEmpty() ->
                    listOf(WalletRowIdentifier.EmptyStateRow)
                else ->
                    listOf(
                        WalletRowIdentifier.StackedCards(
                            shlCardSummaries = walletModel.shlCardSummaries(),
                            healthCardSummaries = walletModel.healthCardSummaries()
                        )
                    )
            }
            rows.addAll(trailingRows)

            // The view-expired button is added last in every case, including the empty and
            // refreshing ones.
            if (walletModel.hasExpiredCards()) {
                rows.add(WalletRowIdentifier.ViewExpiredRow)
            }

            return rows
        }
    }
}
