/*
 * Lists record categories with their counts, taken from a summary observed on an activity-scoped
 * view model, and opens a screen for a category when a row with at least one record is tapped.
 * onCreateView sets up the RecyclerView and adapter, calls ensureHandle, then observes getSummary.
 * Each emitted model goes through updateUI, which builds rows off the main thread in
 * createRecyclerViewData and hands them to RowAdapter.submitRows, where DiffUtil compares them
 * with the previous list. A navigating flag ignores repeated taps until onResume clears it and
 * calls refreshState. Rows are sealed RowIdentifier values shown with two view types.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.android.phr.browse.DataTypeSummary
import org.bralaren.android.phr.browse.DataTypesModel
import org.bralaren.android.phr.ui.BrowseDataTypeViewHolder
import org.bralaren.android.phr.ui.SectionTitleWithAccessoryViewHolder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class BrowseDataTypesFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var progressBar: ProgressBar

    // shared with the hosting activity
    private val viewModel: BrowseDataTypesViewModel by activityViewModels {
        // The view model is scoped to the activity, so its summary and state outlive this
        // fragment's view and are observed again when the view is recreated.
        ViewModelFactories.create(this)
    }

    /**
     * Kept so updateUI can submit rows. It is null until setupRecyclerView runs, and while null
     * the safe call in updateUI drops the rows.
     */
    private var adapter: RowAdapter? = null
    /**
     * Holds the latest row-building coroutine, so that a new model can cancel it before an older,
     * slower build submits stale rows after a newer one.
     */
    private var updateJob: Job? = null
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Set on the first accepted tap and cleared only in onResume. Until then onRowPressListener
     * ignores further taps, so a fast double tap cannot start two navigations.
     */
    private var navigating = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.browse_data_types_fragment, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)

        setupRecyclerView()

        viewModel.ensureHandle()

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so no
        // update reaches a dead view. LiveData delivers its latest value again once the view is
        // recreated.
        viewModel.getSummary().observe(viewLifecycleOwner, Observer { model ->
            progressBar.visibility = View.GONE
            updateUI(model)
        })

        return view
    }

    private fun setupRecyclerView() {
        // ensure progressBar is visible
        progressBar.visibility = View.VISIBLE

        // create adapter
        val adapter = RowAdapter(::onRowPressListener)

        // setHasFixedSize(true) tells RecyclerView that changes to the adapter's contents do not
        // change the size of the RecyclerView itself.
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            this.adapter = adapter
        }

        // The local adapter is given both to the RecyclerView and to the field, so submitRows
        // updates the same instance that is displayed.
        this.adapter = adapter
    }

    private fun onRowPressListener(row: RowIdentifier) {
        when(row) {
            is RowIdentifier.DataTypeSummary -> {
                // A tap that already started navigation blocks later taps on any row until the
                // fragment resumes.
                if (navigating) {
                    return
                }

                navigating = true

                // The new screen slides in from the right, and popping back reverses the
                // direction. The three branches build identical options.
                val navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }

                // Passes the category's view type and its localized title as navigation arguments.
                navigateSafely(BrowseDataTypesDirections.browseResourcesByType(row.dataTypeViewType, requireContext().getString(row.dataTypeViewType.titleResId)), navOptions)
            }
            is RowIdentifier.UnreadableRecordSummary -> {
                if (navigating) {
                    return
                }

                navigating = true

                val navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }

                navigateSafely(BrowseDataTypesDirections.browseUnreadableResources(), navOptions)
            }
            is RowIdentifier.VerifiableCredentialSummary -> {
                if (navigating) {
                    return
                }

                navigating = true

                val navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }

                navigateSafely(BrowseDataTypesDirections.browseVerifiableCredentials(), navOptions)
            }
            else -> { }
        }
    }

    /**
     * NavController.navigate throws IllegalArgumentException when the action cannot be resolved
     * from the current destination. That exception is caught here so the tap does nothing instead
     * of crashing.
     */
    fun navigateSafely(direction: NavDirections, options: NavOptions) {
        try {
            findNavController().navigate(direction, options)
        } catch (e: IllegalArgumentException) {
            // navigation failures are ignored
        }
    }

    private fun updateUI(model: DataTypesModel) {
        updateJob?.cancel()
        // Launched in the view lifecycle's scope, so the job is cancelled with the view. It runs
        // on Main because it touches views once the rows are ready.
        updateJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            progressBar.visibility = if (model.isLoading) View.VISIBLE else View.GONE
            // Suspends here while the rows are built on Dispatchers.Default, then resumes on Main.
            val rowData = createRecyclerViewData(model.dataTypeSummaries)
            adapter?.submitRows(rowData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables taps when the user comes back, for example by popping the detail screen, and
        // asks the view model to refresh its state.
        navigating = false
        viewModel.refreshState()
    }

    private sealed class RowIdentifier {
        /**
         * The three summary kinds share one layout, BrowseDataTypeViewHolder, and only section
         * titles use another. Because the when is exhaustive over the sealed class, adding a
         * subclass forces this mapping to be updated.
         */
        fun getViewType(): RowViewType = when (this) {
            is SectionTitle -> RowViewType.SectionTitle
            is DataTypeSummary -> RowViewType.DataTypeSummary
            is UnreadableRecordSummary -> RowViewType.DataTypeSummary
            is VerifiableCredentialSummary -> RowViewType.DataTypeSummary
        }

        data class SectionTitle(
            val textId: Int
        ) : RowIdentifier()

        /**
         * Being a data class gives structural equality, which RowDiffCallback relies on to match
         * rows.
         */
        data class DataTypeSummary(
            val dataTypeViewType: DataTypeViewType,
            val countString: String,
            val isSelectable: Boolean
        ) : RowIdentifier()

        data class UnreadableRecordSummary(
            val countString: String,
            val isSelectable: Boolean
        ) : RowIdentifier()

        data class VerifiableCredentialSummary(
            val countString: String,
            val isSelectable: Boolean
        ) : RowIdentifier()
    }

    /**
     * These ints are the view types RecyclerView passes around. No entry uses 0, the fallback in
     * getItemViewType.
     */
    private enum class RowViewType(val value: Int) {
        SectionTitle(1),
        DataTypeSummary(2);

        companion object {
            /**
             * Maps each int back to its entry, for example 2 to DataTypeSummary. Unknown ints give
             * null.
             */
            private val lookup = BrowseDataTypesFragment.RowViewType.values().associateBy { it.value }
            fun fromValue(value: Int): RowViewType? = lookup[value]
        }
    }

    private class RowAdapter(private val onRowPressListener: (RowIdentifier) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var rows: List<RowIdentifier> = emptyList()

        /**
         * Computes the diff against the current rows on the calling thread, notifies the adapter,
         * and then replaces the stored list.
         */
        fun submitRows(newRowData: List<RowIdentifier>) {
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(RowDiffCallback(rows, newRowData))
            diffResult.dispatchUpdatesTo(this)
            rows = newRowData
        }

        override fun getItemViewType(position: Int): Int {
            // A position outside the list yields 0, which fromValue cannot map, so
            // onCreateViewHolder would throw for it.
            return rows.getOrNull(position)?.getViewType()?.value ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            // Throws for 0 or for any other int that is not a RowViewType value.
            val rowViewType = RowViewType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")

            return when (rowViewType) {
                BrowseDataTypesFragment.RowViewType.SectionTitle -> {
                    SectionTitleWithAccessoryViewHolder(inflater, parent)
                }
                BrowseDataTypesFragment.RowViewType.DataTypeSummary -> {
                    BrowseDataTypeViewHolder(inflater, parent)
                }
            }
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binding is skipped for an out-of-range position, and the holder keeps whatever it
            // showed before.
            val row = rows.getOrNull(position) ?: return

            // The holder casts rely on getViewType: SectionTitle rows get a
            // SectionTitleWithAccessoryViewHolder, and all other rows get a
            // BrowseDataTypeViewHolder.
            when (row) {
                is RowIdentifier.SectionTitle -> {
                    (holder as SectionTitleWithAccessoryViewHolder).textView.setText(row.textId)
                }
                is RowIdentifier.DataTypeSummary -> {
                    (holder as BrowseDataTypeViewHolder).let {
                        it.iconView.setImageResource(row.dataTypeViewType.iconResId)
                        it.titleTextView.setText(row.dataTypeViewType.titleResId)
                        it.countTextView.text = row.countString
                        // Selectable means the count is above zero. The else branch clears the
                        // listener because a recycled holder may still carry the listener of a
                        // previous row.
                        if (row.isSelectable) {
                            it.chevronImageView.visibility = View.VISIBLE
                            it.itemView.setOnClickListener {
                                onRowPressListener(row)
                            }
                        } else {
                            // INVISIBLE rather than GONE keeps the chevron's space, so rows stay
                            // aligned.
                            it.chevronImageView.visibility = View.INVISIBLE
                            it.itemView.setOnClickListener(null)
                        }
                    }

                }
                is RowIdentifier.UnreadableRecordSummary -> {
                    (holder as BrowseDataTypeViewHolder).let {
                        it.iconView.setImageResource(R.drawable.unreadable_records)
                        it.titleTextView.setText(R.string.unreadable_records)
                        it.countTextView.text = row.countString
                        if (row.isSelectable) {
                            it.chevronImageView.visibility = View.VISIBLE
                            it.itemView.setOnClickListener {
                                onRowPressListener(row)
                            }
                        } else {
                            it.chevronImageView.visibility = View.INVISIBLE
                            it.itemView.setOnClickListener(null)
                        }
                    }
                }
                is RowIdentifier.VerifiableCredentialSummary -> {
                    (holder as BrowseDataTypeViewHolder).let {
                        it.iconView.setImageResource(R.drawable.ic_verified)
                        it.titleTextView.setText(R.string.verifiable_credentials)
                        it.countTextView.text = row.countString
                        if (row.isSelectable) {
                            it.chevronImageView.visibility = View.VISIBLE
                            it.itemView.setOnClickListener {
                                onRowPressListener(row)
                            }
                        } else {
                            it.chevronImageView.visibility = View.INVISIBLE
                            it.itemView.setOnClickListener(null)
                        }
                    }
                }
            }
        }
    }

    private class RowDiffCallback(
        private val oldList: List<RowIdentifier>,
        private val newList: List<RowIdentifier>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * Identity is full equality, so a row whose count changes is treated as a removal plus an
         * insertion. For example, DataTypeSummary(t, "3", true) and DataTypeSummary(t, "4", true)
         * do not match.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // DiffUtil only asks this for items already found identical, and since identity is
            // full equality the answer is then true.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    private fun clearViewCache() {
        this.viewCache?.let {
            it.clear()
        }
    }

    companion object {

        private val TAG by lazy { BrowseDataTypesFragment::class.java.simpleName }

        /**
         * Runs on Dispatchers.Default. The result is one records title row followed by one row per
         * summary, in input order. For example, counts 5 and 0 give [title, row "5" selectable,
         * row "0" not selectable]. An empty list gives only the title row.
         */
        private suspend fun createRecyclerViewData(summaries: List<DataTypeSummary>): List<RowIdentifier> {
            return withContext(Dispatchers.Default) {
                val rows = mutableListOf<RowIdentifier>()

                // add section title row
                val recordsSectionTitleRow = RowIdentifier.SectionTitle(textId = R.string.records)

                rows.add(recordsSectionTitleRow)

                // add summary rows
                val summaryRows = summaries.map { summary ->
                    val countString = summary.recordCount.toString()
                    // A row with zero records is still shown, but it has no chevron and cannot be
                    // tapped.
                    val isSelectable = summary.recordCount > 0

                    // The when is exhaustive over the summary types, so each kind maps to exactly
                    // one RowIdentifier subclass.
                    val categoryRow = when (val summaryType = summary.summaryType) {
                        is DataTypeSummary.SummaryType.DataType -> RowIdentifier.DataTypeSummary(summaryType.dataTypeViewType, countString, isSelectable)
                        is DataTypeSummary.SummaryType.UnreadableRecords -> RowIdentifier.UnreadableRecordSummary(countString, isSelectable)
                        is DataTypeSummary.SummaryType.VerifiableCredentials -> RowIdentifier.VerifiableCredentialSummary(countString, isSelectable)
                    }

                    categoryRow
                }

                rows.addAll(summaryRows)

                rows
            }
        }
    }
}
