/*
 * Shows the current user's unreadable records grouped under provider headings, and opens a
 * record's detail in unreadable mode when it is tapped. The view model's LiveData drives the list.
 * Each emission hides the progress bar and gives the adapter a new flattened list: a provider row
 * followed by that provider's record rows. RowType numbers each kind of row so the adapter builds
 * the matching holder, and onBindViewHolder casts the holder on the same basis. Taps build the
 * records-by-data-type detail route from the summary's ids as strings.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.domain.resource.ResourceSummary
import org.bralaren.android.phr.ui.SectionTitleWithAccessoryViewHolder
import org.bralaren.android.phr.ui.SingleResourceSummaryViewHolder
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions

/**
 * The unreadable records, under the name of their provider, each with the reasons it could
 * not be read; a tapped record opens its unreadable detail.
 */
class BrowseUnreadableResourcesFragment : Fragment() {

    /**
     * The view model is scoped to this fragment through ViewModelFactories, so it and its cached
     * LiveData survive a view recreation.
     */
    private val viewModel: BrowseUnreadableResourcesViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.browse_data_types_fragment, container, false)
        val progressBar = view.findViewById<View>(R.id.progress_bar)
        // The progress bar stays visible until the first emission; an empty result also hides it.
        progressBar.visibility = View.VISIBLE
        val adapter = RowAdapter(::onRecordPressed)
        view.findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }

        // The view lifecycle owner stops updates when the view is destroyed. A new view
        // re-subscribes to the same LiveData and gets its latest value straight away.
        viewModel.getUnreadableResources(requireContext()).observe(viewLifecycleOwner) { model ->
            progressBar.visibility = View.GONE
            // Two providers with 2 and 1 unreadable records flatten to five rows: Provider,
            // Record, Record, Provider, Record. A provider with no unreadable summaries still gets
            // its heading row.
            adapter.setRowData(model.unreadableResourceSummaries.flatMap { group ->
                listOf(Row.Provider(group.provider.name)) + group.unreadableSummaries.map { Row.Record(it) }
            })
        }
        return view
    }

    private fun onRecordPressed(summary: ResourceSummary) {
        try {
            // Both ids are passed through toString(), and UNREADABLE is the detail type sent with
            // them.
            findNavController().navigate(BrowseResourcesByDataTypeDirections.toResourceDetail(
                summary.identifier.toString(), summary.userIdentifier.toString(), ResourceDetailType.UNREADABLE), defaultNavOptions)
        } catch (e: IllegalArgumentException) {
            // The action is not valid from the current destination; ignore it.
        }
    }

    /**
     * Each row carries its own RowType as viewType, so the type always matches the row's data.
     */
    private sealed class Row : RowItem<RowType> {
        data class Provider(val name: String) : Row() {
            override val viewType = RowType.Provider
        }

        data class Record(val summary: ResourceSummary) : Row() {
            override val viewType = RowType.Record
        }
    }

    /**
     * These values are the view types compared in onCreateViewHolder, so the two must stay
     * distinct.
     */
    private enum class RowType(override val value: Int) : ItemViewType {
        Provider(1),
        Record(2)
    }

    private class RowAdapter(private val onRecordPressed: (ResourceSummary) -> Unit) : BaseRecyclerAdapter<RowType, Row>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Any view type other than Provider's value gets a record holder.
            return if (viewType == RowType.Provider.value) SectionTitleWithAccessoryViewHolder(inflater, parent)
            else SingleResourceSummaryViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because the holder was created from this same row's view type.
            when (val row = rows[position]) {
                is Row.Provider -> (holder as SectionTitleWithAccessoryViewHolder).textView.text = row.name
                is Row.Record -> (holder as SingleResourceSummaryViewHolder).let {
                    it.titleTextView.text = row.summary.info.titleText
                    it.valueTextView.text = row.summary.info.valueText
                    it.unitTextView.text = row.summary.info.unitText
                    it.statusTextView.text = row.summary.info.statusText
                    // The listener is replaced on every bind, so a recycled holder opens the
                    // summary it currently shows.
                    it.itemView.setOnClickListener { onRecordPressed(row.summary) }
                }
            }
        }
    }
}
