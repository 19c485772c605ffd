/*
 * Shows a list of expired cards from a view model, with a single placeholder row when there are
 * none and a progress bar while loading. onCreateView wires the RecyclerView, layout manager and
 * adapter, asks the view model to load, then observes its state. Each state that is no longer
 * loading is turned into rows by buildRowList and handed to the adapter inside a coroutine on the
 * view's lifecycle scope, where any saved layout state is applied once. onResume asks the view
 * model to refresh, so the list is re-rendered whenever the screen returns. Pressing a card row
 * navigates to a link parsed from that card's identifier.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

class ExpiredWalletFragment : Fragment() {
    /**
     * Each row identifier fixes the view type the adapter uses to create and bind its holder.
     */
    sealed class ExpiredWalletRowIdentifier : RowItem<ItemViewType> {
        object NoExpiredCardsRow : ExpiredWalletRowIdentifier() {
            override val viewType: ItemViewType = ViewType.NoExpiredCards
        }

        data class ExpiredCard(val shlCardSummary: SHLCardSummary) : ExpiredWalletRowIdentifier() {
            override val viewType: ItemViewType = ViewType.ExpiredIPS
        }
    }

    /**
     * Values must stay distinct, because fromValue looks them up in a map built by associateBy,
     * which keeps only the last entry for a repeated key.
     */
    private enum class ViewType(override val value: Int) : ItemViewType {
        ExpiredIPS(1),
        NoExpiredCards(2),
        ;

        companion object {
            private val valueMap = values().associateBy { it.value }

            fun fromValue(value: Int): ViewType? = valueMap[value]
        }
    }

    private val viewModel: ExpiredWalletViewModel by viewModels(factoryProducer = { ViewModelFactories.create(this) })

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager

    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: RowAdapter

    private var restoring = false

    private class RowAdapter(
        private val context: Context,
        private val onRowPressListener: (row: ExpiredWalletRowIdentifier) -> Unit,
    ) : BaseRecyclerAdapter<ItemViewType, ExpiredWalletRowIdentifier>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An integer with no matching entry, such as 3, gives null here and raises
            // IllegalArgumentException instead of creating an unrelated holder.
            val vt = ViewType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")

            val inflater = LayoutInflater.from(parent.context)
            return when (vt) {
                ViewType.NoExpiredCards -> NoExpiredCardsViewHolder(inflater, parent)
                ViewType.ExpiredIPS -> ExpiredCardViewHolder(inflater, parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside the current items is ignored rather than throwing.
            val row = rows.getOrNull(position) ?: return
            when (row) {
                is ExpiredWalletRowIdentifier.ExpiredCard -> {
                    // The cast holds because an ExpiredCard row reports ExpiredIPS, for which
                    // onCreateViewHolder always creates an ExpiredCardViewHolder.
                    val vh = holder as ExpiredCardViewHolder
                    val binder = ShlCardBinder(row.shlCardSummary)
                    binder.bind(
                        container = vh.itemView,
                        context = context,
                        onPress = { onRowPressListener(row) },
                    )
                }
                is ExpiredWalletRowIdentifier.NoExpiredCardsRow -> { }
            }
        }
    }

    private fun setupRecyclerView() {
        // The bar stays visible until the first observed state reports that loading has finished.
        progressBar.visibility = View.VISIBLE
        // The adapter keeps a reference to this fragment's handler, so every row press comes back
        // to onRowPressListener.
        val adapter = RowAdapter(requireContext(), ::onRowPressListener)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter
        this.adapter = adapter
    }

    private fun onRowPressListener(row: ExpiredWalletRowIdentifier) {
        when (row) {
            is ExpiredWalletRowIdentifier.ExpiredCard -> {
                FragmentNavigation.navigate(this, ShlLinks.parse(row.shlCardSummary.id))
            }
            is ExpiredWalletRowIdentifier.NoExpiredCardsRow -> { }
        }
    }

    private fun renderModel(model: ExpiredCardsState) {
        // The saved scroll position is restored only after setItems, so the layout manager already
        // has the new rows to position against.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val rows = buildRowList(model)
            adapter.setRowData(rows)
            // Restore a saved scroll position once, then clear it
            val layoutState = viewModel.layoutState()
            if (layoutState != null) {
                viewManager.onRestoreInstanceState(layoutState)
                // Clearing the state after one use means later renders, such as those after the
                // refresh in onResume, keep the user's current scroll position.
                viewModel.setLayoutState(null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val content = inflater.inflate(R.layout.fragment_root_list, container, false)
        recyclerView = content.findViewById(R.id.recyclerView)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = content.findViewById(R.id.progressBar)
        setupRecyclerView()

        viewModel.load()
        viewModel.state.observe(viewLifecycleOwner) { state ->
            progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
            // While loading, only the progress bar changes and the adapter keeps the rows from the
            // previous state.
            if (!state.loading) {
                renderModel(state)
            }
        }
        return content
    }

    override fun onResume() {
        super.onResume()
        restoring = false
        viewModel.refresh()
    }

    companion object {
        /**
         * Picks one of three shapes: loading or null summaries give no rows and no placeholder; an
         * empty list gives one NoExpiredCardsRow; otherwise each summary becomes one ExpiredCard,
         * in order, so two summaries give two card rows.
         */
        private fun buildRowList(model: ExpiredCardsState): List<ExpiredWalletRowIdentifier> {
            val output = mutableListOf<ExpiredWalletRowIdentifier>()
            val summaries = model.summaries
            val rows =
                if (model.loading || summaries == null) {
                    emptyList()
                } else if (summaries.isEmpty()) {
                    listOf(ExpiredWalletRowIdentifier.NoExpiredCardsRow)
                } else {
                    summaries.map { ExpiredWalletRowIdentifier.ExpiredCard(it) }
                }
            output.addAll(rows)
            return output
        }
    }
}
