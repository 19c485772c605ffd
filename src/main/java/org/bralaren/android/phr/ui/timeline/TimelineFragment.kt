/*
 * Shows the timeline of records with a drag indicator and sends row taps to provider,
 * provider-date or provider-day screens. onCreateView builds the layout manager before
 * setupAdapter assigns it, creates the adapter before the indicator is attached, because the
 * indicator reads row titles from it, and then sets up and observes the view model. Each state
 * change goes through applyState, which launches on the view's lifecycle scope to toggle the
 * progress bar and submit rows built from the state. The companion caches one date formatter for all
 * instances.
 */
package org.bralaren.android.phr.ui.timeline

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryProviderFetchedByDay
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.ui.timeline.TimelineContentAdapter.RowIdentifier
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import java.time.format.DateTimeFormatter
import java.util.Date

class TimelineFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var draggableView: DraggableView
    private lateinit var contentAdapter: TimelineContentAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var viewManager: LinearLayoutManager
    /**
     * Built by the factories from ViewModelFactories and scoped to the fragment, so it outlives
     * each view created in onCreateView.
     */
    private val viewModel: TimelineViewModel by viewModels(factoryProducer = { ViewModelFactories.create(this) })

    /**
     * The route gets the date as epoch milliseconds and the provider identifier in string form.
     */
    private fun navigateToProviderDate(dataProviderIdentifier: Identifier<DataProvider>, date: Date) {
        FragmentNavigation.navigate(
            this,
            Routes.toProviderDate(date.time, dataProviderIdentifier.toString())
        )
    }

    /**
     * Builds a per-day query for the provider that covers every record type of the
     * all-medical-records view.
     */
    private fun navigateToProviderDay(providerId: Identifier<DataProvider>, summaryEpochDay: Date) {
        FragmentNavigation.navigate(
            this,
            Routes.toProviderDay(
                FHIRQueryProviderFetchedByDay(
                    providerId.toString(),
                    summaryEpochDay,
                    DataTypeViewType.AllMedicalRecords.recordTypes
                )
            )
        )
    }

    private fun navigateToProvider(identifier: Identifier<DataProvider>) {
        FragmentNavigation.navigate(this, Routes.toProvider(identifier.toString()))
    }

    private fun setupAdapter() {
        // The adapter calls onRowPressed back with the identifier of the tapped row.
        contentAdapter = TimelineContentAdapter(requireContext(), ::onRowPressed)
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = contentAdapter
        }
    }

    /**
     * Every branch selects the row's record on the view model before navigating to that record's
     * screen.
     */
    private fun onRowPressed(timelineRow: RowIdentifier) {
        when (timelineRow) {
            is RowIdentifier.ProviderDateRow -> {
                viewModel.select(timelineRow.record)
                navigateToProviderDate(
                    timelineRow.record.provider.identifier,
                    timelineRow.record.date
                )
            }
            is RowIdentifier.ProviderRow -> {
                viewModel.select(timelineRow.record)
                navigateToProvider(timelineRow.record.identifier)
            }
            is RowIdentifier.ProviderDayRow -> {
                viewModel.select(timelineRow.record)
                navigateToProviderDay(
                    timelineRow.record.provider.identifier,
                    timelineRow.record.summaryDate
                )
            }
        }
    }

    private fun applyState(model: TimelineState) {
        // Launched on the view's lifecycle scope, so it is cancelled when the view is destroyed,
        // using the dispatcher that Dispatchers.Main returns.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            when (model) {
                TimelineState.Empty -> {
                    // The empty state shows the progress bar and clears the list.
                    progressBar.visibility = View.VISIBLE
                    contentAdapter.submitList(emptyList())
                }
                is TimelineState.Loaded -> {
                    progressBar.visibility = View.GONE
                    // The adapter's companion turns the state's rows into list items before they
                    // are submitted.
                    val detailItems = TimelineContentAdapter.buildItems(model.rows)

                    contentAdapter.submitList(detailItems)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_timeline, container, false)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        // Must exist before setupAdapter runs, because that method assigns it to the list.
        viewManager = LinearLayoutManager(requireContext())

        progressBar = rootView.findViewById(R.id.progress)
        draggableView = rootView.findViewById(R.id.draggable_view);


        // Stays hidden until a state arrives.
        progressBar.visibility = View.GONE
        setupAdapter()
        recyclerView.apply { scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY }


        // Runs after setupAdapter because the indicator reads titles from the adapter; its hide
        // timers use the view model's scope.
        draggableView.attachRecyclerView(recyclerView, contentAdapter, viewModel.viewModelScope);

        viewModel.setup(requireContext())
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; a null
        // state throws at the non-null assertion.
        viewModel.state.observe(viewLifecycleOwner) {
            progressBar.visibility = View.GONE
            applyState(it!!)
        }
        return rootView
    }

    companion object {
        var dateFormatter: DateTimeFormatter? = null
        /**
         * Built from the date_format string on the first call and kept in the companion; later
         * calls return the same formatter and ignore the context they are given.
         */
        fun getOrCreateFormatter(context: Context): DateTimeFormatter {
            return dateFormatter ?: run {
                val fmt = DateTimeFormatter.ofPattern(context.getString(R.string.date_format))
                dateFormatter = fmt
                fmt!!
            }
        }
    }
}
