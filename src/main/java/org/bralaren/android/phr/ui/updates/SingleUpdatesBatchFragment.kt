/*
 * Shows one batch of record updates as a scrolling list of typed rows, with the batch request, the
 * expected user and the detail-screen directions supplied by a subclass. On view creation the
 * fragment asks the view model to load the batch and then observes its SyncSummary states. Each
 * state is flattened by one of the companion builders into rows, which RowAdapter binds. Binding a
 * row asks the view model for missing summary info in the chunk of rows from that position onward,
 * and rows show loading text until a later state carries that info. Tapping a summary row
 * navigates to its detail screen once; navigationPending blocks further taps until the fragment
 * resumes.
 */
package org.bralaren.android.phr.ui.updates

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.resource.ResourceSummary
import org.bralaren.android.phr.ui.DateProviderTitleViewHolder
import org.bralaren.android.phr.ui.TextViewSet
import org.bralaren.android.phr.ui.ContainerResourceSummaryBottomViewHolder
import org.bralaren.android.phr.ui.ContainerResourceSummaryTopViewHolder
import org.bralaren.android.phr.ui.SingleResourceSummaryViewHolder
import org.bralaren.android.phr.ui.DataTypeGroupingViewHolder
import org.bralaren.android.phr.ui.AppIconViewHolder
import org.bralaren.android.phr.ui.IndividualResultsHeaderViewHolder
import org.bralaren.android.phr.ui.TextButtonViewHolder
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.bralaren.android.phr.updates.SyncSummary
import org.bralaren.android.phr.updates.SyncSummaryRequest
import org.bralaren.android.phr.util.AppInfoKt
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.toLocalDate
import org.bralaren.android.phr.widget.MessageDialog

/**
 * Subclasses choose which batch is shown, whose data it must be, and how to reach a record's
 * detail screen; everything else about the list is handled here.
 */
abstract class SingleUpdatesBatchFragment : Fragment() {
    
    /**
     * Scoped to this fragment, so the loaded state survives view re-creation while the fragment
     * itself lives.
     */
    val viewModel: SingleUpdatesBatchViewModel by viewModels { ViewModelFactories.create(this) }
    
    /**
     * Assigned only in setUpRecyclerView, which onCreateView runs before state is observed, so
     * updateUI can use it.
     */
    private lateinit var adapter: RowAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    
    /**
     * Read once per view creation and passed straight to loadBatch.
     */
    abstract fun getUpdatesBatch(): SyncSummaryRequest
    
    /**
     * Compared with the user in each observed state and passed into the detail directions when a
     * row is tapped.
     */
    abstract fun getUserIdentifier(): Identifier<User>
    
    /**
     * Called only from onRowPressListener, always with ResourceDetailType.READABLE.
     */
    abstract fun buildDetailDirections(
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        resourceDetailType: ResourceDetailType
    ): NavDirections
    
    /**
     * True from the moment a navigation starts until the next onResume, so a second tap before the
     * detail screen appears does not push it twice.
     */
    private var navigationPending: Boolean = false
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false because the fragment framework attaches the returned
        // view itself.
        val view = inflater.inflate(R.layout.single_updates_batch_fragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)
        // The load starts before the adapter and observer exist; results reach the list only
        // through the state observed in observeState.
        viewModel.loadBatch(getUpdatesBatch(), requireContext())
        setUpRecyclerView()
        observeState()
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onResume() {
        super.onResume()
        // Coming back from the detail screen resumes this fragment, which clears the guard so rows
        // can be tapped again.
        navigationPending = false
        viewModel.getCurrentState()
    }
    
    private fun observeState() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and a re-created
        // view subscribes afresh.
        viewModel.getState().observe(viewLifecycleOwner, this::updateUI)
    }
    
    /**
     * Connect the RecyclerView to the adapters and layout manager
     */
    private fun setUpRecyclerView() {
        val context = requireContext()
        val adapter = RowAdapter(context, ::onRowPressListener, ::onPositionReached)
        // Rows arrive asynchronously, so restoring the scroll position is held back until the
        // adapter has at least one row; restoring into an empty list would lose it.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        // Tells RecyclerView that its own size does not change when rows change, letting it skip
        // re-measuring on row updates.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter
        // The local adapter is wired into the view first and then kept in the field for updateUI.
        this.adapter = adapter
    }
    
    private fun updateUI(state: SyncSummary) {
        // Runs on the main dispatcher in the view's lifecycle scope, so the work is cancelled with
        // the view and touches views only on the UI thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            
            progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            val currentStateUserIdentifier = state.currentUser?.identifier
            // A state that names a different user than this screen was opened for pops this
            // screen; a state with no user is accepted.
            if (currentStateUserIdentifier != null && currentStateUserIdentifier != getUserIdentifier()) {
                findNavController().popBackStack()
            }
            
            // Only the two known SyncSummary kinds can be shown; any other kind throws rather than
            // showing an empty list.
            val itemList = when (state) {
                is SyncSummary.DataSyncEventSummary -> {
                    buildEmptyRowList(state)
                }
                is SyncSummary.DataQuerySummary -> {
                    buildLoadedRowList(state, requireContext())
                }
                else -> throw IllegalStateException("Unknown sync summary $state")
            }
            // Replaces all rows; while state.isLoading both builders return an empty list, so the
            // list is cleared while the progress bar shows.
            adapter.setRowData(itemList)
        }
    }
    
    private fun onPositionReached(startingPosition: Int, currentItemList: List<SingleUpdatesBatchRowIdentifier>) {
        // A Double so the division below is not integer division before floor is applied.
        val chunkSize = 20.0
        // Gives the next multiple of 20 strictly above the start; for start 5, floor((5 + 20) /
        // 20) = 1, so 20, and for start 20, floor(40 / 20) = 2, so 40.
        val calculatedEndPos = chunkSize * floor(abs((startingPosition + chunkSize) / chunkSize))
        // Clamped to the list size; with 33 rows and start 25 the computed 40 becomes 33.
        val endPosition =
            if (calculatedEndPos >= currentItemList.size)
                currentItemList.size
            else calculatedEndPos.toInt()
        
        // subList has an exclusive end, so for start 5 this covers rows 5 through 19.
        val visibleItemList = currentItemList.subList(startingPosition, endPosition)
        
        // Header, separator, app and button rows carry no summary and are dropped here.
        val summaries = visibleItemList
            .mapNotNull { getResourceSummary(it) }
        
        // A chunk with no summary rows sends no request at all.
        if (summaries.isNotEmpty()) {
            // The user of the first summary is used for the whole request.
            val userId = summaries.first().userIdentifier
            viewModel.fetchRecordSummaryInfo(
                userId,
                summaries.filter { it.info == null }.map { it.identifier }.toSet()
            )
        }
    }
    
    private fun onRowPressListener(row: SingleUpdatesBatchRowIdentifier) {
        // All four summary row kinds open the same detail screen, including a container's header
        // and footer rows, which open the container itself.
        if (row is SingleUpdatesBatchRowIdentifier.SingleResourceSummary
            || row is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryTop
            || row is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryBottom
            || row is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle
        ) {
            // getResourceSummary returns non-null for each of these four kinds, so this let always
            // runs for them.
            getResourceSummary(row)?.let { summary ->
                if (!navigationPending) {
                    // Set before navigate is called, so a repeated tap that arrives before
                    // onResume is ignored.
                    navigationPending = true
                    findNavController().navigate(
                        buildDetailDirections(
                            getUserIdentifier(),
                            summary.identifier,
                            ResourceDetailType.READABLE
                        ),
                        this@SingleUpdatesBatchFragment.defaultNavOptions
                    )
                }
            }
        } else if (row is SingleUpdatesBatchRowIdentifier.WhyDontISeeMyRecords) {
            // The explanation is a dialog rather than a navigation, so navigationPending is not
            // involved here.
            val introDialog = MessageDialog.MessageDialogBuilder(requireContext())
            introDialog.setTitleResId(R.string.where_are_my_records)
            introDialog.setMessageResId(R.string.where_are_my_records_text)
            introDialog.setMessageTextAlignment(View.TEXT_ALIGNMENT_TEXT_START)
            introDialog.createAndShow()
        }
    }
    
    private fun getResourceSummary(row: SingleUpdatesBatchRowIdentifier): ResourceSummary? {
        // Returns the summary held by any of the four summary row kinds, or null for every other
        // kind; both onPositionReached and onRowPressListener rely on that null.
        return when (row) {
            is SingleUpdatesBatchRowIdentifier.SingleResourceSummary -> row.resourceSummary
            is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryTop -> row.resourceSummary
            is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryBottom -> row.resourceSummary
            is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle -> row.resourceSummary
            else -> null
        }
    }
    
    /**
     * Defines the visual Item types the RecyclerView will Bind as list items.
     *
     * @property value An Integer used to uniquely identify each Item Type
     * @see ItemViewType
     */
    private enum class ViewType(override val value: Int) : ItemViewType {
        /**
         * These integers are what RecyclerView hands back to onCreateViewHolder, so each must be
         * distinct for fromValue to map it back.
         */
        DateAndProviderSummary(1),
        SingleResourceSummary(2),
        ContainerResourceSummaryTop(3),
        ContainerResourceSummaryMiddle(4),
        ContainerResourceSummaryBottom(5),
        DataTypeSeparator(6),
        AppIconRow(7),
        IndividualResultHeader(8),
        TextButton(9);
        
        /**
         * Implements a LOOKUP for the ViewType enum class.
         */
        companion object LOOKUP {
            /**
             * Map of ViewType enum instances indexed by their Integer values
             */
            private val valueMap = values().map { it.value to it }.toMap()
            
            /**
             * Returns the [ViewType] object for the given `value`, or `null` if there is none.
             */
            fun fromValue(value: Int): ViewType? {
                // An unknown value gives null, which onCreateViewHolder turns into an
                // IllegalArgumentException.
                return valueMap[value]
            }
        }
    }
    
    /**
     * Defines the kinds of rows that can exist in the Updates list.
     *
     * @property viewType The [ViewType] object used to identify,
     * for the purpose of binding to the RecyclerView.
     */
    private sealed class SingleUpdatesBatchRowIdentifier : RowItem<ViewType> {
        
        /**
         * Indicate that the following rows up to the next `DateAndProviderSummary` or the end of
         * the list occurred on the given `date`.
         *
         * @property date The date of this instance.
         * @property provider The provider this instance is linked to.
         *
         */
        data class DateAndProviderSummary(val date: Date?, val provider: DataProvider?) : SingleUpdatesBatchRowIdentifier() {
            /**
             * A null date or provider binds as loading text.
             */
            override val viewType: ViewType = ViewType.DateAndProviderSummary
        }
        
        data class DateAndRecordAccessSummary(
            val date: org.threeten.bp.LocalDate?,
            val numRecords: Int
        ) : SingleUpdatesBatchRowIdentifier() {
            /**
             * Shares the DateAndProviderSummary view type, so it is drawn with the same
             * DateProviderTitleViewHolder, but binds a LocalDate and a record count instead of a
             * provider name.
             */
            override val viewType: ViewType = ViewType.DateAndProviderSummary
        }
        
        data class SingleResourceSummary(
            val resourceSummary: ResourceSummary.SingleResourceSummary
        ) : SingleUpdatesBatchRowIdentifier() {
            override val viewType: ViewType = ViewType.SingleResourceSummary
        }
        
        /**
         * Indicate that the following rows up to the next `DataTypeRow` or the end of
         * the list pertain to the data type denoted by the given `dataTypeViewType`.
         *
         * @property dataTypeViewType An enum instance that defines the name,
         * icon, and data type grouping for each row.
         *
         */
        data class DataTypeRow(val dataTypeViewType: DataTypeViewType) : SingleUpdatesBatchRowIdentifier() {
            /**
             * Added by the builders only when its data type produced at least one row.
             */
            override val viewType: ViewType = ViewType.DataTypeSeparator
        }
        
        data class ContainerResourceSummaryTop(
            val resourceSummary: ResourceSummary.ContainerResourceSummary
        ) : SingleUpdatesBatchRowIdentifier() {
            override val viewType: ViewType = ViewType.ContainerResourceSummaryTop
        }
        
        data class ContainerResourceSummaryMiddle(
            val resourceSummary: ResourceSummary.SingleResourceSummary
        ) : SingleUpdatesBatchRowIdentifier() {
            /**
             * Reuses the single-summary layout for a result nested inside a container, placed
             * between that container's Top and Bottom rows.
             */
            override val viewType: ViewType = ViewType.ContainerResourceSummaryMiddle
        }
        
        data class ContainerResourceSummaryBottom(
            val resourceSummary: ResourceSummary.ContainerResourceSummary
        ) : SingleUpdatesBatchRowIdentifier() {
            override val viewType: ViewType = ViewType.ContainerResourceSummaryBottom
        }
        
        data class AppNameIcon(
            val appIcon: Drawable?,
            val fallbackIcon: Bitmap?,
            val appName: String?,
            val appStatus: String?
        ) : SingleUpdatesBatchRowIdentifier() {
            /**
             * Either icon may be null; onBindViewHolder shows appIcon first and falls back to
             * fallbackIcon.
             */
            override val viewType: ViewType = ViewType.AppIconRow
            
            // Icons are only compared by presence, not by content
            override fun equals(other: Any?): Boolean {
                // Two rows with different Drawable or Bitmap objects but the same name, status and
                // icon presence count as equal.
                if (other is AppNameIcon) {
                    // Compares only whether each side has an app icon, never the images
                    // themselves.
                    val sameAppIcon = (appIcon != null) == (other.appIcon != null)
                    val sameFallbackIcon = (fallbackIcon != null) == (other.fallbackIcon != null)
                    if (other.appName == appName && other.appStatus == appStatus && sameAppIcon && sameFallbackIcon) {
                        return true
                    }
                }
                return false
            }
            
            override fun hashCode(): Int {
                // Uses only name and status, which equal rows always share, so it stays consistent
                // with equals; a null name gives the text "null" in the template, and a null
                // status becomes an empty string.
                return "$appName.${appStatus ?: ""}".hashCode()
            }
        }
        
        /**
         * A single shared instance, placed between a data type's container rows and its single
         * results when both are present.
         */
        object IndividualResultHeaderRow : SingleUpdatesBatchRowIdentifier() {
            override val viewType: ViewType = ViewType.IndividualResultHeader
        }
    
        data class WhyDontISeeMyRecords(val textId: Int) : SingleUpdatesBatchRowIdentifier() {
            /**
             * textId is a string resource id bound into the text button and shown when the state
             * reports missing records.
             */
            override val viewType: ViewType = ViewType.TextButton
        }
    }
    
    /**
     * Defines an adapter that binds rows to the columns in RecyclerView row items.
     */
    private class RowAdapter(
        private val context: Context,
        private val onRowPressListener: ((SingleUpdatesBatchRowIdentifier) -> Unit),
        private val onPositionReached: ((Int, List<SingleUpdatesBatchRowIdentifier>) -> Unit)
    ) : BaseRecyclerAdapter<ViewType, SingleUpdatesBatchRowIdentifier>() {
        
        /**
         * Lazy because the Context string lookup is needed only once a date row is bound.
         */
        private val dateFormatter by lazy {
            org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.updates_date_format))
        }
        private val todayFormatter by lazy {
            org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.updates_today_date_format))
        }
        /**
         * Read once when the adapter is built and reused for every field that has no info yet.
         */
        private val loadingText = context.getText(R.string.loading_text)
        
        private fun bindResourceSummary(
            viewHolder: TextViewSet,
            resourceSummary: ResourceSummary
        ) {
            // Until the view model supplies info, title, value and status show loading text, while
            // the unit stays blank so placeholders do not pile up.
            viewHolder.titleTextView.text =
                resourceSummary.info?.titleText ?: loadingText
            viewHolder.valueTextView.text =
                resourceSummary.info?.valueText ?: loadingText
            viewHolder.unitTextView.text =
                resourceSummary.info?.unitText ?: ""
            viewHolder.statusTextView.text =
                resourceSummary.info?.statusText ?: loadingText
        }
    
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every bind, including rebinding while scrolling, reports its position so the view
            // model can fetch info for the rows from this position up to the next multiple of 20.
            onPositionReached(position, rows)
            // A position past the current rows binds nothing, leaving the holder as it was.
            val row = rows.getOrNull(position) ?: return
            
            when (row) {
                is SingleUpdatesBatchRowIdentifier.DateAndProviderSummary -> {
                    // These casts hold because onCreateViewHolder picks the holder class from the
                    // same ViewType that the row reports.
                    val dateAndProviderViewHolder = holder as DateProviderTitleViewHolder
                    // Converted to a LocalDate so it can be compared with today and given the
                    // shorter today pattern.
                    val localDate = row.date?.toLocalDate()
                    dateAndProviderViewHolder.dateTextView.text =
                        if (localDate == null)
                            loadingText
                        else
                            (if (localDate == org.threeten.bp.LocalDate.now()) todayFormatter else dateFormatter).format(localDate)
                    dateAndProviderViewHolder.providerTextView.text =
                        row.provider?.name ?: loadingText
                }
                
                is SingleUpdatesBatchRowIdentifier.SingleResourceSummary -> {
                    val viewHolder = holder as SingleResourceSummaryViewHolder
                    // Top-level single results and the middle rows of containers bind the same way
                    // through the shared TextViewSet fields.
                    bindResourceSummary(viewHolder as TextViewSet, row.resourceSummary)
                }
                
                is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle -> {
                    val viewHolder = holder as SingleResourceSummaryViewHolder
                    bindResourceSummary(viewHolder as TextViewSet, row.resourceSummary)
                }
                
                is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryTop -> {
                    val typedHolder = holder as ContainerResourceSummaryTopViewHolder
                    // A container header shows only title and status; without info both show the
                    // loading string.
                    val info = row.resourceSummary.info
                    when {
                        info == null -> {
                            typedHolder.titleTextView.setText(R.string.loading_text)
                            typedHolder.statusTextView.setText(R.string.loading_text)
                        }
                        else -> {
                            typedHolder.titleTextView.text = info.titleText
                            typedHolder.statusTextView.text = info.statusText
                        }
                    }
                }
                
                is SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryBottom -> {
                    val dataTypeViewHolder = holder as ContainerResourceSummaryBottomViewHolder
                    // The footer text is fixed and does not depend on the summary's info.
                    dataTypeViewHolder.titleTextView.setText(R.string.additional_panel_info)
                }
                
                is SingleUpdatesBatchRowIdentifier.DataTypeRow -> {
                    val dataTypeViewHolder = holder as DataTypeGroupingViewHolder
                    dataTypeViewHolder.imageView.setImageResource(row.dataTypeViewType.iconResId)
                    dataTypeViewHolder.textView.setText(row.dataTypeViewType.titleResId)
                }
                
                is SingleUpdatesBatchRowIdentifier.AppNameIcon -> {
                    val appIconViewHolder = holder as AppIconViewHolder
                    appIconViewHolder.appNameTextView.text = row.appName
                    // With no app icon the fallback bitmap is shown; if that is null too, the
                    // image is cleared.
                    row.appIcon?.let {
                        appIconViewHolder.iconImageView.setImageDrawable(it)
                    } ?: appIconViewHolder.iconImageView.setImageBitmap(row.fallbackIcon)
                    appIconViewHolder.appStatusTextView.text = row.appStatus
                }
                
                is SingleUpdatesBatchRowIdentifier.DateAndRecordAccessSummary -> {
                    val dateAndRecordsAccessRowViewHolder = holder as DateProviderTitleViewHolder
                    val date = row.date
                    dateAndRecordsAccessRowViewHolder.dateTextView.text =
                        if (date == null)
                            loadingText
                        else
                            (if (date == org.threeten.bp.LocalDate.now()) todayFormatter else dateFormatter).format(date)
                    // Only a count of exactly 1 uses the singular string; 0 and 2 both use the
                    // plural string with the number filled in.
                    dateAndRecordsAccessRowViewHolder.providerTextView.text =
                        if (row.numRecords != 1) {
                            context.getString(
                                R.string.updates_app_access_number_records_plural,
                                row.numRecords.toString()
                            )
                        } else {
                            context.getString(R.string.updates_app_access_number_records_singular)
                        }
                }
                
                is SingleUpdatesBatchRowIdentifier.IndividualResultHeaderRow -> {
                    val individualResultsHeaderViewHolder =
                        holder as IndividualResultsHeaderViewHolder
                    individualResultsHeaderViewHolder.titleTextView.setText(R.string.individual_results)
                }
                
                is SingleUpdatesBatchRowIdentifier.WhyDontISeeMyRecords -> {
                    val textButtonViewHolder = holder as TextButtonViewHolder
                    textButtonViewHolder.textView.setText(row.textId)
                }
            }
            // Every row gets a listener, but onRowPressListener ignores all rows except summaries
            // and the text button.
            holder.itemView.setOnClickListener {
                onRowPressListener(row)
            }
        }
        
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // The int comes from the row's viewType value, so both date row kinds get
            // DateProviderTitleViewHolder and container middle rows get
            // SingleResourceSummaryViewHolder.
            return when (ViewType.fromValue(viewType)) {
                ViewType.DateAndProviderSummary -> DateProviderTitleViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.SingleResourceSummary -> SingleResourceSummaryViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.ContainerResourceSummaryTop -> ContainerResourceSummaryTopViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.ContainerResourceSummaryMiddle -> SingleResourceSummaryViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.ContainerResourceSummaryBottom -> ContainerResourceSummaryBottomViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.DataTypeSeparator -> DataTypeGroupingViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.AppIconRow -> AppIconViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.IndividualResultHeader -> IndividualResultsHeaderViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                ViewType.TextButton -> TextButtonViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
                else -> throw IllegalArgumentException("Unrecognized view type")
            }
        }
    }
    
    /**
     * Performs transformations between Kotlin data models and list row objects.
     */
    companion object {
        
        private fun buildLoadedRowList(
            state: SyncSummary.DataQuerySummary,
            context: Context
        ): List<SingleUpdatesBatchRowIdentifier> {
            // Returns nothing while loading, so a partially loaded batch is never shown.
            if (state.isLoading) {
                return emptyList()
            }
            val rows = mutableListOf<SingleUpdatesBatchRowIdentifier>()
            // The app row appears only when the state has a connection type, and it is always the
            // first row.
            state.connectionType?.let { connType ->
                val appStatus = connType.getSummary(context)
                // The icon looked up by appId is preferred, and the client interface icon is
                // passed along as a fallback.
                val packageAppIcon = AppInfoKt.getAppIcon(context, connType.appId)
                val fallbackAppIcon = state.clientAppInterfaceElements?.icon
                val packageNameAppName = AppInfoKt.getAppName(context, connType.appId)
                // A name found by appId wins over the client interface name; both may be null,
                // which binds as empty text.
                val appName = packageNameAppName ?: state.clientAppInterfaceElements?.name
                rows.add(SingleUpdatesBatchRowIdentifier.AppNameIcon(
                    packageAppIcon,
                    fallbackAppIcon,
                    appName,
                    appStatus
                ))
            }
            
            // Always present, right after the app row when there is one, with the day and the
            // count of records accessed.
            rows.add(SingleUpdatesBatchRowIdentifier.DateAndRecordAccessSummary(
                state.day,
                state.numRecordsAccessed
            ))
            
            val dataTypeRowList = mutableListOf<SingleUpdatesBatchRowIdentifier>()
            // For each data type the rows come out as: separator, then each container as Top, its
            // middles and Bottom, then IndividualResultHeaderRow if both kinds exist, then single
            // results. For example, one container holding two single results plus one standalone
            // single result gives 7 rows.
            for (dataTypeWithSummaries in state.dataTypeWithSummaries) {
                val dataTypeRowItem = SingleUpdatesBatchRowIdentifier.DataTypeRow(dataTypeWithSummaries.dataTypeViewType)
                val containerRowList = mutableListOf<SingleUpdatesBatchRowIdentifier>()
                for (summary in dataTypeWithSummaries.summaries) {
                    // First pass over the summaries handles only containers; single summaries are
                    // collected in a second pass so they always follow all containers.
                    if (summary is ResourceSummary.ContainerResourceSummary) {
                        val containedResourceSummaryList =
                            mutableListOf<SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle>()
                        // Middle rows follow containedRecordIds order; an id missing from the map,
                        // or mapped to a non-single summary, gets no row.
                        for (identifier in summary.containedRecordIds) {
                            (summary.containedResourceSummaryMap[identifier] as? ResourceSummary.SingleResourceSummary)
                                ?.let { resourceSummary ->
                                    containedResourceSummaryList.add(
                                        SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle(
                                            resourceSummary
                                        )
                                    )
                                }
                        }
                        
                        // Top and Bottom are still added when no contained result qualifies, so a
                        // container always shows its header and footer.
                        containerRowList.add(SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryTop(summary))
                        containerRowList.addAll(containedResourceSummaryList)
                        containerRowList.add(SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryBottom(summary))
                    }
                }
                // Second pass keeps the single summaries in their original order.
                val singleResultRowList = mutableListOf<SingleUpdatesBatchRowIdentifier>()
                for (summary in dataTypeWithSummaries.summaries) {
                    if (summary is ResourceSummary.SingleResourceSummary) {
                        singleResultRowList.add(SingleUpdatesBatchRowIdentifier.SingleResourceSummary(summary))
                    }
                }
                
                // The header is appended to containerRowList itself, and only when both containers
                // and single results exist, so it sits between the two groups.
                val unOrderedRowItemList =
                    if (containerRowList.isNotEmpty() && singleResultRowList.isNotEmpty()) {
                        containerRowList.add(SingleUpdatesBatchRowIdentifier.IndividualResultHeaderRow)
                        containerRowList
                    } else containerRowList
                
                val orderedRowItemList = unOrderedRowItemList + singleResultRowList
                // A data type with no summaries of either kind adds neither its separator nor any
                // rows.
                if (orderedRowItemList.isNotEmpty()) {
                    dataTypeRowList.add(dataTypeRowItem)
                    dataTypeRowList.addAll(orderedRowItemList)
                }
            }
            
            rows.addAll(dataTypeRowList)
            
            // The explanatory button is always the last row when shown.
            if (state.isMissingRecords) {
                rows.add(SingleUpdatesBatchRowIdentifier.WhyDontISeeMyRecords(
                    R.string.why_dont_i_see_all_my_records
                ))
            }
            
            return rows
        }
        
        private fun buildEmptyRowList(state: SyncSummary.DataSyncEventSummary): List<SingleUpdatesBatchRowIdentifier> {
            // Same grouping as buildLoadedRowList, but the list opens with a date and provider row
            // and has no app row or missing-records button.
            if (state.isLoading) {
                return emptyList()
            }
            val dataProvider = state.provider
            val rows = mutableListOf<SingleUpdatesBatchRowIdentifier>()
            // Always the first row; a null fetch time or provider binds as loading text.
            rows.add(
                SingleUpdatesBatchRowIdentifier.DateAndProviderSummary(
                    state.fetchedTime,
                    dataProvider
                )
            )
            
            val dataTypeRowList = mutableListOf<SingleUpdatesBatchRowIdentifier>()
            // Each data type yields its separator, its container groups, the header when both
            // kinds exist, and then its single results, in the same order as the loaded list.
            for (dataTypeWithSummaries in state.dataTypeWithSummaries) {
                val dataTypeRowItem = SingleUpdatesBatchRowIdentifier.DataTypeRow(dataTypeWithSummaries.dataTypeViewType)
                val containerRowList = mutableListOf<SingleUpdatesBatchRowIdentifier>()
                for (summary in dataTypeWithSummaries.summaries) {
                    if (summary is ResourceSummary.ContainerResourceSummary) {
                        val containedResourceSummaryList =
                            mutableListOf<SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle>()
                        for (identifier in summary.containedRecordIds) {
                            (summary.containedResourceSummaryMap[identifier] as? ResourceSummary.SingleResourceSummary)
                                ?.let { resourceSummary ->
                                    containedResourceSummaryList.add(
                                        SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryMiddle(
                                            resourceSummary
                                        )
                                    )
                                }
                        }
                        
                        containerRowList.add(SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryTop(summary))
                        containerRowList.addAll(containedResourceSummaryList)
                        containerRowList.add(SingleUpdatesBatchRowIdentifier.ContainerResourceSummaryBottom(summary))
                    }
                }
                val singleResultRowList = mutableListOf<SingleUpdatesBatchRowIdentifier>()
                for (summary in dataTypeWithSummaries.summaries) {
                    if (summary is ResourceSummary.SingleResourceSummary) {
                        singleResultRowList.add(SingleUpdatesBatchRowIdentifier.SingleResourceSummary(summary))
                    }
                }
                
                val unOrderedRowItemList =
                    if (containerRowList.isNotEmpty() && singleResultRowList.isNotEmpty()) {
                        containerRowList.add(SingleUpdatesBatchRowIdentifier.IndividualResultHeaderRow)
                        containerRowList
                    } else containerRowList
                
                val orderedRowItemList = unOrderedRowItemList + singleResultRowList
                // Data types that produced no rows are left out entirely, separator included.
                if (orderedRowItemList.isNotEmpty()) {
                    dataTypeRowList.add(dataTypeRowItem)
                    dataTypeRowList.addAll(orderedRowItemList)
                }
            }
            
            rows.addAll(dataTypeRowList)
            
            return rows
        }
    }
}
