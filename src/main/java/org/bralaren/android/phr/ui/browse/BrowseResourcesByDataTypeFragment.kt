/*
 * Shows a user's health records as a list grouped by date and provider, with a search box that
 * narrows it. Results from the view model's LiveData go to updateUI. updateUI turns the groups
 * into typed rows on a background dispatcher and gives them to the adapter, which diffs them
 * against its previous rows. Row taps come back through onRowPressListener, which first dismisses
 * search focus, then uses navigationPending (cleared in onResume) to block a second navigation
 * before opening the record detail. Subclasses change what is browsed through the protected open
 * hooks recordTypes, showsSummaries and resourceDetailDirections.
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
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.browse.ResourceSummariesForDateAndProvider
import org.bralaren.android.phr.browse.ResourceTypeBrowsingModel
import org.bralaren.android.phr.domain.resource.ResourceSummary
import org.bralaren.android.phr.ui.ContainerResourceSummaryBottomViewHolder
import org.bralaren.android.phr.ui.ContainerResourceSummaryTopViewHolder
import org.bralaren.android.phr.ui.DateProviderTitleViewHolder
import org.bralaren.android.phr.ui.IndividualResultsHeaderViewHolder
import org.bralaren.android.phr.ui.SingleResourceSummaryViewHolder
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard
import org.threeten.bp.format.DateTimeFormatter

/**
 * Open so other browsing screens can reuse the list, search and navigation, and override only the
 * protected hooks below.
 */
open class BrowseResourcesByDataTypeFragment : Fragment() {

    /**
     * The view model is scoped to the fragment, not its view, so results and the search query
     * survive view recreation.
     */
    private val viewModel: BrowseResourcesByDataTypeViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var progressBar: ProgressBar
    private lateinit var searchView: SearchView
    /**
     * Stays null until setupRecyclerView runs, so updateUI reaches the adapter only through a safe
     * call.
     */
    private var adapter: ResourceRowAdapter? = null
    /**
     * Set by the first tap that starts a navigation and cleared in onResume, so a quick second tap
     * before the detail screen appears is ignored.
     */
    private var navigationPending = false
    /**
     * The latest UI update coroutine; it is cancelled before a new one starts, so an older, slower
     * row build can't overwrite rows built from newer results.
     */
    private var updateJob: Job? = null

    private fun setupSearchView() {
        // Every keystroke goes straight to the view model; submitting only drops focus, because
        // filtering has already happened as the user typed.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                viewModel.setSearchQuery(newText)
                return true
            }
        })
    }

    private fun setupRecyclerView() {
        // The spinner shows from setup until a result arrives whose isLoading is false.
        progressBar.visibility = View.VISIBLE

        val newAdapter = ResourceRowAdapter(
            ::onRowPressListener,
            ::loadResourceSummaries
        )
        // With PREVENT_WHEN_EMPTY, RecyclerView holds saved scroll state until the adapter has
        // rows, which matters because rows come from an asynchronous build.
        newAdapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        recyclerView.apply {
            // Improves performance since the recycler view content size doesn't
            // affect the view structure size. Only set when the data itself does
            // not affect the view size.
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify the adapter
            adapter = newAdapter
        }

        // Inside the apply block above, adapter resolved to the RecyclerView's own property, so
        // the fragment's field has to be set separately here.
        adapter = newAdapter

    }

    /**
     * Returns true when this call used up the tap by clearing focus; row taps and taps on the
     * background view both rely on this.
     */
    private fun clearSearchFocus(): Boolean {
        if (searchView.hasFocus()) {
            // The search view has focus. Clear the focus and return for now.
            // The user can re-tap to open the detail view.
            searchView.clearFocus()
            return true
        }
        return false
    }

    private fun loadResourceSummaries(resourceSummaries: List<ResourceSummary>) {
        // No-op: summaries are not loaded from this screen.
    }

    /**
     * The search view gets the first tap so the keyboard closes; only a later tap navigates.
     */
    private fun onRowPressListener(it: RowIdentifier) {
        if (clearSearchFocus()) {
            // The search view had focus. Clear the focus and return for now.
            // The user can re-tap to open the detail view.
            return
        }

        val navOptions: NavOptions
        val resourceId: Identifier<EncryptedFHIRRRecord>
        val userId: Identifier<User>

        // The when is exhaustive over the sealed rows, so on every branch that doesn't return, all
        // three vals are assigned before navigateTo.
        when (it) {
            is RowIdentifier.DateAndProviderSummary -> return
            RowIdentifier.IndividualResultHeaderRow -> return
            is RowIdentifier.ContainerResourceSummaryTop -> return
            is RowIdentifier.ContainerResourceSummaryMiddle -> {
                // Skip the tap if an earlier tap already started navigation and onResume hasn't
                // run since.
                if (navigationPending) return
                navigationPending = true

                navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }

                // A middle row opens the contained record itself, not the container that groups
                // it.
                resourceId = it.resourceSummary.identifier
                userId = it.resourceSummary.userIdentifier
            }
            is RowIdentifier.ContainerResourceSummaryBottom -> {
                // The bottom row uses the same slide animations and opens the container record.
                navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }

                resourceId = it.resourceSummary.identifier
                userId = it.resourceSummary.userIdentifier
            }
            is RowIdentifier.SingleResourceSummary -> {
                if (navigationPending) return
                navigationPending = true

                navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }

                resourceId = it.resourceSummary.identifier
                userId = it.resourceSummary.userIdentifier
            }
        }

        // Records tapped in this list always open in the READABLE detail form, at the destination
        // the subclass hook picks.
        navigateTo(resourceDetailDirections(resourceId, userId, ResourceDetailType.READABLE), navOptions)
    }

    /**
     * Where a tapped record opens; the screens that browse by query name their own destination.
     */
    protected open fun resourceDetailDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections =
        BrowseResourcesByDataTypeDirections.toResourceDetail(recordId.toString(), userId.toString(), resourceDetailType)

    /**
     * The record types to browse: those of the data type in the arguments (all medical records
     * without one).
     */
    protected open fun recordTypes(): List<FHIRRecordType> {
        // navArgs is a local delegate, so the fragment's arguments are read when recordTypes is
        // called, not when the fragment is built.
        val args: BrowseResourcesByDataTypeFragmentArgs by navArgs()
        // Falls back to all medical records when the arguments carry no data type.
        return (args.dataType ?: DataTypeViewType.AllMedicalRecords).recordTypes
    }

    /**
     * Whether a date/provider group is shown; every group is, unless a query narrows them.
     */
    protected open fun showsSummaries(summaries: ResourceSummariesForDateAndProvider): Boolean = true

    /**
     * Called for each result the LiveData delivers; the most recent call wins because earlier jobs
     * are cancelled.
     */
    private fun updateUI(result: ResourceTypeBrowsingModel) {
        updateJob?.cancel()
        // Launched in the view lifecycle scope so the job ends with the view; Main is used because
        // it touches the progress bar and the adapter, while the row build itself moves to
        // Default.
        updateJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            progressBar.visibility = if (result.isLoading) View.VISIBLE else View.GONE

            // Groups are filtered through the subclass hook before they become rows, so hidden
            // groups bring no header either.
            val rowData = createRecyclerViewData(requireContext(), result.resourceSummaries.filter(::showsSummaries))
            adapter?.updateRows(rowData)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.browse_resources_by_data_type_fragment, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)
        searchView = view.findViewById(R.id.search_view)

        setupRecyclerView()
        setupSearchView()

        // Passes this screen's record types from the overridable hook, so subclasses choose which
        // records the view model loads.
        viewModel.ensureInitialized(requireContext(), recordTypes())

        // Observing with the view lifecycle owner drops the observer when the view is destroyed; a
        // recreated view gets the latest value again.
        viewModel.results.observe(viewLifecycleOwner) {
            updateUI(it)
        }

        // Tapping empty space outside the list also closes the search keyboard.
        view.setOnClickListener {
            clearSearchFocus()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Back from the detail screen, rows can be tapped again.
        navigationPending = false

        viewModel.getCurrentState()
    }

    /**
     * NavController.navigate throws IllegalArgumentException when the action isn't defined from
     * the current destination, for example after a second tap once navigation has moved on; the
     * tap then does nothing.
     */
    fun navigateTo(direction: NavDirections, options: NavOptions) {
        try {
            findNavController().navigate(direction, options)
        } catch (ex: IllegalArgumentException) {
            // The action is not valid from the current destination; ignore it.
        }
    }


    /**
     * Turns RowIdentifier rows into the six holder kinds. The fragment gives it two callbacks: one
     * for taps and one for summaries that still lack display info.
     */
    private class ResourceRowAdapter(
        private val onRowPressListener: (RowIdentifier) -> Unit,
        private val loadResourceSummaries: (List<ResourceSummary>) -> Unit
    ) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        /**
         * The list the adapter reports; it changes only through updateRows.
         */
        private var rows = listOf<RowIdentifier>()

        fun updateRows(newRowData: List<RowIdentifier>) {
            // Compares the current rows with the new ones so RecyclerView gets granular insert,
            // remove and move notifications instead of a full refresh.
            val result = DiffUtil.calculateDiff(RowDiffCallback(rows, newRowData))
            result.dispatchUpdatesTo(this)

            rows = newRowData
        }

        override fun getItemCount(): Int = rows.size

        /**
         * Uses the enum's int value; a position out of range gives 0, which fromValue maps to null
         * and onCreateViewHolder rejects.
         */
        override fun getItemViewType(position: Int) = rows.getOrNull(position)?.viewType?.value ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position past the end of the rows binds nothing and sets no click listener.
            val row = rows.getOrNull(position) ?: return

            when (row) {
                is RowIdentifier.DateAndProviderSummary -> {
                    // The casts hold because onCreateViewHolder builds the holder class that
                    // matches each row's view type.
                    val headerHolder = holder as DateProviderTitleViewHolder
                    headerHolder.dateTextView.text = row.dateString
                    headerHolder.providerTextView.text = row.providerString
                }
                is RowIdentifier.SingleResourceSummary -> {
                    bindSingleResource(
                        holder as SingleResourceSummaryViewHolder,
                        row.resourceSummary
                    )
                }
                is RowIdentifier.ContainerResourceSummaryTop -> {
                    val topHolder = holder as ContainerResourceSummaryTopViewHolder

                    val resourceSummaryInfo = row.resourceSummary.info
                    if(resourceSummaryInfo != null) {
                        topHolder.titleTextView.text = resourceSummaryInfo.titleText
                        topHolder.statusTextView.text = resourceSummaryInfo.statusText
                    } else {
                        topHolder.titleTextView.setText(R.string.loading_text)
                        topHolder.statusTextView.setText(R.string.loading_text)

                        // Until the container has info, both texts show the loading string and the
                        // container plus all its contained summaries are passed to the load
                        // callback; this screen's callback does nothing, so the text changes only
                        // when updateRows brings a summary with info.
                        loadResourceSummaries(listOf(row.resourceSummary) + row.resourceSummary.containedResourceSummaryMap.values)
                    }
                }
                is RowIdentifier.ContainerResourceSummaryMiddle -> {
                    // Middle rows use the single-resource layout, so they bind the same way as
                    // stand-alone results.
                    bindSingleResource(holder as SingleResourceSummaryViewHolder, row.resourceSummary)
                }
                is RowIdentifier.ContainerResourceSummaryBottom -> {
                    val topHolder = holder as ContainerResourceSummaryBottomViewHolder

                    topHolder.titleTextView.setText(R.string.additional_panel_info)
                }
                is RowIdentifier.IndividualResultHeaderRow -> {
                    val headerHolder = holder as IndividualResultsHeaderViewHolder
                    headerHolder.titleTextView.setText(R.string.individual_results)
                }
            }

            // Set on every bind because holders are recycled; the lambda captures this position's
            // row, not the holder's first row.
            holder.itemView.setOnClickListener { onRowPressListener(row) }
        }

        private fun bindSingleResource(
            holder: SingleResourceSummaryViewHolder,
            resourceSummary: ResourceSummary.SingleResourceSummary
        ) {
            val resourceSummaryInfo = resourceSummary.info
            if(resourceSummaryInfo != null) {
                holder.titleTextView.text = resourceSummaryInfo.titleText
                holder.valueTextView.text = resourceSummaryInfo.valueText
                holder.unitTextView.text = resourceSummaryInfo.unitText
                holder.statusTextView.text = resourceSummaryInfo.statusText
            } else {
                holder.titleTextView.setText(R.string.loading_text)
                holder.valueTextView.setText(R.string.loading_text)
                // The unit is blanked, not set to the loading text, so the placeholder doesn't
                // show the word twice next to the value.
                holder.unitTextView.text = ""
                holder.statusTextView.setText(R.string.loading_text)

                loadResourceSummaries(listOf(resourceSummary))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            // create a new view
            val rowViewType = RowViewType.fromValue(viewType)
            // require throws IllegalArgumentException for a view type with no enum entry, such as
            // the 0 fallback.
            require(rowViewType != null) { "Unrecognized view type" }

            val inflater = LayoutInflater.from(parent.context)
            return when (rowViewType) {
                RowViewType.DateAndProviderSummary -> DateProviderTitleViewHolder(
                    inflater,
                    parent
                )
                RowViewType.SingleResourceSummary -> SingleResourceSummaryViewHolder(
                    inflater,
                    parent
                )
                RowViewType.ContainerResourceSummaryTop -> ContainerResourceSummaryTopViewHolder(
                    inflater,
                    parent
                )
                RowViewType.ContainerResourceSummaryMiddle -> SingleResourceSummaryViewHolder(
                    inflater,
                    parent
                )
                RowViewType.ContainerResourceSummaryBottom -> ContainerResourceSummaryBottomViewHolder(
                    inflater,
                    parent
                )
                RowViewType.IndividualResultHeader -> IndividualResultsHeaderViewHolder(
                    inflater,
                    parent
                )
            }
        }

        /**
         * Both checks use full equality, so rows of data classes compare by their summaries; a row
         * whose summary changed counts as one removal and one insertion, not an in-place change.
         */
        private class RowDiffCallback(
            private val oldList: List<RowIdentifier>,
            private val newList: List<RowIdentifier>
        ) : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == newList[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == newList[newItemPosition]
        }

    }

    /**
     * One subclass per kind of list row; each fixes its viewType, which picks the holder in
     * onCreateViewHolder.
     */
    sealed class RowIdentifier {
        abstract val viewType: RowViewType

        data class DateAndProviderSummary(
            val dateString: String,
            val providerString: String
        ) : RowIdentifier() {
            override val viewType = RowViewType.DateAndProviderSummary
        }

        data class SingleResourceSummary(val resourceSummary: ResourceSummary.SingleResourceSummary) :
            RowIdentifier() {

            override val viewType = RowViewType.SingleResourceSummary
        }

        data class ContainerResourceSummaryTop(val resourceSummary: ResourceSummary.ContainerResourceSummary) :
            RowIdentifier() {
            override val viewType = RowViewType.ContainerResourceSummaryTop
        }

        data class ContainerResourceSummaryMiddle(val resourceSummary: ResourceSummary.SingleResourceSummary) :
            RowIdentifier() {
            override val viewType = RowViewType.ContainerResourceSummaryMiddle
        }

        data class ContainerResourceSummaryBottom(val resourceSummary: ResourceSummary.ContainerResourceSummary) :
            RowIdentifier() {
            override val viewType = RowViewType.ContainerResourceSummaryBottom
        }

        /**
         * A singleton, so every individual-results header equals every other one, and the diff
         * treats them as the same item.
         */
        object IndividualResultHeaderRow : RowIdentifier() {
            override val viewType = RowViewType.IndividualResultHeader
        }

    }

    /**
     * The values start at 1, which leaves 0 for the out-of-range fallback in getItemViewType.
     */
    enum class RowViewType(val value: Int) {
        DateAndProviderSummary(1),
        SingleResourceSummary(2),
        ContainerResourceSummaryTop(3),
        ContainerResourceSummaryMiddle(4),
        ContainerResourceSummaryBottom(5),
        IndividualResultHeader(6);

        companion object {
            /**
             * Built once from every entry, keyed by its int value; two entries with the same value
             * would leave only the last in the map.
             */
            private val lookupMap: Map<Int, RowViewType> = values().associateBy { it.value }

            fun fromValue(value: Int): RowViewType? {
                return lookupMap[value]
            }
        }
    }

    companion object {
        /**
         * Formatters are cached in the companion, so they are built from the first context's
         * format string and shared by every instance afterwards.
         */
        private var todayDateFormatter: DateTimeFormatter? = null

        private fun getOrCreateTodayDateFormatter(context: Context): DateTimeFormatter {
            return todayDateFormatter ?: DateTimeFormatter.ofPattern(context.getString(R.string.updates_today_date_format))
                .also { todayDateFormatter = it }
        }

        private var dateFormatter: DateTimeFormatter? = null

        private fun getOrCreateDateFormatter(context: Context): DateTimeFormatter {
            return dateFormatter
                ?: DateTimeFormatter.ofPattern(context.getString(R.string.updates_date_format))
                    .also { dateFormatter = it }
        }


        /**
         * For each date/provider group the rows come out in this order: a date/provider header,
         * each container as top, middle and bottom rows, an optional individual-results header,
         * then the stand-alone results. The work runs on Default.
         */
        suspend fun createRecyclerViewData(
            context: Context,
            input: List<ResourceSummariesForDateAndProvider>
        ): List<RowIdentifier> = withContext(Dispatchers.Default) {

            val rowData = mutableListOf<RowIdentifier>()
            for (dateProviderSummary in input) {
                val provider = dateProviderSummary.dataProvider
                val sortDate = dateProviderSummary.date

                // Compares with today's date in the device's default zone at build time, so only
                // today's groups use the today format.
                val isToday = sortDate == org.threeten.bp.LocalDate.now()
                val formatter =
                    if (isToday) getOrCreateTodayDateFormatter(context)
                    else getOrCreateDateFormatter(context)

                val dateString = formatter.format(sortDate)
                val providerString = provider.name

                val dateAndProviderData =
                    RowIdentifier.DateAndProviderSummary(
                        dateString = dateString,
                        providerString = providerString
                    )

                // Container summaries expand to a top row, one row per contained single summary, and a bottom row.
                val cachedContainerData = dateProviderSummary.resourceSummaries.flatMap {
                    // Each group's resourceSummaries holds items that carry their own summary
                    // lists, so two flatMaps flatten them while keeping their order.
                    it.resourceSummaries.flatMap { resourceSummary ->
                        when (resourceSummary) {
                            is ResourceSummary.SingleResourceSummary -> return@flatMap listOf()
                            is ResourceSummary.ContainerResourceSummary -> {
                                val middleRowData =
                                    mutableListOf<RowIdentifier>()
                                // Middle rows follow containedRecordIds; an id that is missing
                                // from the map, or maps to something other than a single summary,
                                // gets no row.
                                resourceSummary.containedRecordIds.forEach { id ->
                                    val containedResourceSummary =
                                        resourceSummary.containedResourceSummaryMap[id]

                                    if (containedResourceSummary is ResourceSummary.SingleResourceSummary) {
                                        middleRowData.add(
                                            RowIdentifier.ContainerResourceSummaryMiddle(
                                                containedResourceSummary
                                            )
                                        )
                                    }
                                }

                                // A container holding two single summaries becomes four rows: its
                                // top, two middle rows, then its bottom.
                                return@flatMap listOf(RowIdentifier.ContainerResourceSummaryTop(resourceSummary)) +
                                        middleRowData +
                                        listOf(RowIdentifier.ContainerResourceSummaryBottom(resourceSummary))
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                }

                // Stand-alone single summaries in input order; containers add nothing here because
                // they were expanded above.
                val cachedResourceData = dateProviderSummary.resourceSummaries.flatMap {
                    it.resourceSummaries.flatMap { resourceSummary ->
                        when (resourceSummary) {
                            is ResourceSummary.SingleResourceSummary -> listOf(
                                RowIdentifier.SingleResourceSummary(
                                    resourceSummary
                                )
                            )
                            is ResourceSummary.ContainerResourceSummary -> listOf()
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                }

                // The header appears only when a group has both containers and stand-alone
                // results. Example: one container with two members plus three singles gives 1 + 4
                // + 1 + 3 = 9 rows; with no singles there's no header, so 5 rows.
                val individualResultsHeader =
                    if (cachedContainerData.isEmpty() || cachedResourceData.isEmpty()) listOf() else listOf(
                        RowIdentifier.IndividualResultHeaderRow
                    )

                rowData.addAll(
                    listOf(dateAndProviderData) + cachedContainerData + individualResultsHeader + cachedResourceData
                )
            }

            // The accumulated list is the value that withContext returns to updateUI.
            rowData
        }
    }

}
