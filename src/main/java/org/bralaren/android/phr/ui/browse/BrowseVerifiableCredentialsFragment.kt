/*
 * Shows a searchable, scrolling list of verifiable credential summaries backed by a view model.
 * onCreateView builds the view, wires the adapter and search box, initializes the view model and
 * observes its state. Each state is flattened off the main thread into row items and handed to the
 * adapter. As rows are bound, the adapter reports their position, and the fragment asks the view
 * model for the summaries up to the end of that page of 20. The scroll position is stored in the
 * view model on pause and applied once, after the next rows are set.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.floor
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.browse.VerifiableCredentialSummary
import org.bralaren.android.phr.browse.VerifiableCredentialsForBrowsingModel
import org.bralaren.android.phr.ui.SingleResourceSummaryViewHolder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class BrowseVerifiableCredentialsFragment : Fragment() {

    /**
     * Built through the shared factory and scoped to this fragment, so the saved list state
     * outlives the recreated views.
     */
    private val viewModel: BrowseVerifiableCredentialsViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Nullable because it is only assigned in setupAdapter, so updateUI reaches it through a safe
     * call.
     */
    private var adapter: RowAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var progressBar: ProgressBar
    private lateinit var searchView: SearchView
    /**
     * The row rebuild in flight. It is cancelled whenever a newer state arrives, so a slower,
     * older rebuild cannot overwrite newer rows.
     */
    private var updateJob: Job? = null

    private fun setupSearchView() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only hides focus, because filtering already happens on every text
                // change below.
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Passed through as given, including null, on each keystroke.
                viewModel.searchQuery = newText
                return true
            }
        })
    }

    private fun setupAdapter() {
        // Stays visible until the first state emission hides it in the observer.
        progressBar.visibility = View.VISIBLE
        val newAdapter = RowAdapter(requireContext(),
            this::onRowPressListener,
            this::onPositionReached
        )
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = newAdapter

        adapter = newAdapter
    }

    /**
     * Returns true only when focus was actually removed, letting callers treat the tap as
     * consumed.
     */
    private fun clearSearchFocus(): Boolean {
        if (searchView.hasFocus()) {
            searchView.clearFocus()
            return true
        } else {
            return false
        }
    }

    private fun onRowPressListener(row: BrowseVerifiableCredentialsRowIdentifier) {
        // A tap while the search box is focused just dismisses it and does not act on the row.
        if (clearSearchFocus()) {
            return
        }

        when (row) {
            is BrowseVerifiableCredentialsRowIdentifier.SingleVerifiableCredentialSummary -> {

            }
        }
    }

    private fun onPositionReached(position: Int, items: List<BrowseVerifiableCredentialsRowIdentifier>) {

        // Request summaries from this position up to the end of its page
        val pageSize = 20
        // Yields the next multiple of 20 strictly above position, e.g. position 25 gives
        // floor(45/20)=2, so 40; position 20 gives 40; position 0 gives 20.
        val endIndex = pageSize * floor(abs((position + pageSize).toDouble() / pageSize.toDouble()))

        // The end is clamped to the list size, e.g. 30 items at position 25 gives subList(25, 30).
        val listToProcess = items.subList(position, if (endIndex >= items.size) items.size else endIndex.toInt())

        // Collected into a set so each identifier appears once per request.
        val ids = listToProcess.mapNotNull {
            when (it) {
                is BrowseVerifiableCredentialsRowIdentifier.SingleVerifiableCredentialSummary -> {
                    it.summary.identifier
                }
            }
        }.toSet()

        // Runs on every row bind, so overlapping ranges can be requested repeatedly while
        // scrolling.
        viewModel.fetchRecordSummariesForRecordsIds(ids)
    }

    private fun updateUI(newState: VerifiableCredentialsForBrowsingModel) {
        updateJob?.cancel()
        // Tied to the view lifecycle, so the job is cancelled when the view is destroyed.
        updateJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val rowItems = createRecyclerViewData(newState)
            adapter?.setRowData(rowItems)
            // Applied after setRowData so the layout manager has rows to restore against, then
            // cleared so it is used only once.
            viewModel.savedListState?.let {
                viewManager.onRestoreInstanceState(it)
                viewModel.savedListState = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.browse_resources_by_data_type_fragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)
        searchView = view.findViewById(R.id.search_view)

        setupAdapter()
        setupSearchView()
        // Initialized before observing, so the observer sees the state that this call sets up.
        viewModel.initialize(requireContext())

        viewModel.getState().observe(viewLifecycleOwner, Observer {
            // Any emission, even one with no rows, ends the loading indicator.
            progressBar.visibility = View.GONE

            updateUI(it)
        })

        view.setOnClickListener {
            clearSearchFocus()
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Kept in the view model because the fragment's view fields do not survive view
        // recreation.
        viewModel.savedListState = viewManager.onSaveInstanceState()
    }

    override fun onResume() {
        super.onResume()
        viewModel.getCurrentState()
    }

    /**
     * Sealed, so the when expressions over rows stay exhaustive with the single subtype.
     */
    private sealed class BrowseVerifiableCredentialsRowIdentifier : RowItem<RowType> {
        data class SingleVerifiableCredentialSummary(val summary: VerifiableCredentialSummary) : BrowseVerifiableCredentialsRowIdentifier() {
            override val viewType: RowType = RowType.SingleVerifiableCredentialSummary
        }
    }

    private enum class RowType(override val value: Int) : ItemViewType {
        SingleVerifiableCredentialSummary(1);

        /**
         * Maps each view type int back to its enum. fromValue returns null for unknown values,
         * which onCreateViewHolder turns into an exception.
         */
        companion object RowTypeLookup {
            private val typeMap = values().associateBy {
                it.value
            }

            fun fromValue(value: Int) = typeMap[value]
        }
    }

    private class RowAdapter(
        context: Context,
        private val onRowPressListener: (row: BrowseVerifiableCredentialsRowIdentifier) -> Unit,
        private val onPositionReached: (position: Int, rows: List<BrowseVerifiableCredentialsRowIdentifier>) -> Unit
    ) : BaseRecyclerAdapter<RowType, BrowseVerifiableCredentialsRowIdentifier>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val rowType = RowType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")

            return when (rowType) {
                RowType.SingleVerifiableCredentialSummary -> {
                    val inflater = LayoutInflater.from(parent.context)
                    SingleResourceSummaryViewHolder(inflater, parent)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // getOrNull skips binding when the position is outside the current rows; otherwise the
            // position is reported before the holder is filled.
            rows.getOrNull(position)?.let { row ->

                onPositionReached.invoke(position, rows)

                when (row) {
                    is BrowseVerifiableCredentialsRowIdentifier.SingleVerifiableCredentialSummary -> {

                        (holder as SingleResourceSummaryViewHolder).also {
                            // The cast relies on onCreateViewHolder producing this holder type for
                            // the only row type.
                            it.titleTextView.text = row.summary.identifier.toString()
                            it.valueTextView.text = row.summary.info?.description
                            it.statusTextView.text = row.summary.info?.date

                            // Hidden because row presses do not navigate anywhere.
                            it.chevronImageView.visibility = View.GONE

                            it.itemView.setOnClickListener {
                                onRowPressListener.invoke(row)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Runs on the Default dispatcher and flattens each summary group in order into one row per
         * summary.
         */
        private suspend fun createRecyclerViewData(newState: VerifiableCredentialsForBrowsingModel): List<BrowseVerifiableCredentialsRowIdentifier> = withContext(
            Dispatchers.Default) {
            newState.verifiableCredentialSummaries.flatMap { summaries ->
                summaries.verifiableCredentialSummaries.map {
                    BrowseVerifiableCredentialsRowIdentifier.SingleVerifiableCredentialSummary(
                        it
                    )
                }
            }
        }
    }
}
