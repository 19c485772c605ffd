/*
 * Shows a scrolling list of health-record update rows in three flavors (main summary, all updates,
 * one provider's updates), with subclasses supplying the flavor, the provider identifier and the
 * navigation targets. onCreateView checks that the provider identifier matches the flavor, wires
 * the RecyclerView and adapter, initialises the shared UpdatesViewModel and observes its LiveData
 * with an observer built from this fragment. updateUI turns one UpdatesModel into rows: it either
 * shows the progress bar, or builds rows on Dispatchers.Default and hands them to the adapter,
 * which diffs them against the current list. Presses from bound rows come back through
 * onRowPressListener, which navigates, opens a dialog, asks the view model to refresh a provider,
 * or passes a request to the activity view model. The companion caches date formatters and builds
 * provider status text.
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
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.updates.DailyUpdateSummary
import org.bralaren.android.phr.updates.DataProviderWithAuthLog
import org.bralaren.android.phr.updates.DataProviderWithCurrentState
import org.bralaren.android.phr.updates.UpdatesModel
import org.bralaren.android.phr.ui.DataAccessUpdateViewHolder
import org.bralaren.android.phr.ui.ExpiredProviderPromptViewHolder
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder
import org.bralaren.android.phr.ui.ProviderHeaderViewHolder
import org.bralaren.android.phr.ui.ProviderSingleViewHolder
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import org.bralaren.android.phr.ui.SealedRow
import org.bralaren.android.phr.ui.SectionFooterViewHolder
import org.bralaren.android.phr.ui.SectionTitleViewHolder
import org.bralaren.android.phr.ui.SectionTitleWithAccessoryViewHolder
import org.bralaren.android.phr.ui.SyncSummaryTopViewHolder
import org.bralaren.android.phr.ui.SyncSummaryViewHolder
import org.bralaren.android.phr.ui.TextButtonViewHolder
import org.bralaren.android.phr.ui.UiException
import org.bralaren.android.phr.ui.UnitHeaderViewHolder
import org.bralaren.android.phr.ui.UpdatesMiddleViewHolder
import org.bralaren.android.phr.ui.UpdatesProviderBottomViewHolder
import org.bralaren.android.phr.ui.UpdatesTextViewHolder
import org.bralaren.android.phr.ui.UpdatesTopViewHolder
import org.bralaren.android.phr.ui.ViewRecordsViewHolder
import org.bralaren.android.phr.widget.MessageDialog.MessageDialogBuilder
import org.bralaren.android.phr.widget.DialogView.DialogViewBuilder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard
import org.bralaren.android.phr.util.GlideApp
import org.bralaren.android.phr.util.LetterAvatars
import org.bralaren.android.phr.util.TextViewBoldKt
import org.bralaren.android.phr.util.toLocalDate
import org.bralaren.android.phr.util.toLocalDateTime

/**
 * Shared updates list UI. Subclasses supply the flavor, the provider identifier
 * and the navigation directions.
 */
abstract class UpdatesFragment : Fragment() {
    /**
     * Assigned in onCreateView before setUpRecyclerView runs, so any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * A fresh LinearLayoutManager is made for each created view and attached in setUpRecyclerView.
     */
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Created in setUpRecyclerView; updateUI reaches it through safe calls, so while it is null a
     * model is processed but no rows are shown.
     */
    private var adapter: UpdatesAdapter? = null
    /**
     * The coroutine building rows for the latest model; updateUI cancels it before starting the
     * next one, so at most one build runs per fragment.
     */
    private var updateJob: Job? = null
    /**
     * Made visible when the list is set up and whenever a loading model arrives, then hidden once
     * a non-loading model is processed.
     */
    internal lateinit var progressBar: ProgressBar
    /**
     * Scoped to the activity, so every fragment of that activity sees the same instance; here it
     * only receives the ManageSources navigation request.
     */
    private val mainViewModel: MainActivityViewModel by activityViewModels { ViewModelFactories.create(this) }
    /**
     * Also scoped to the activity, so the main, all-updates and provider flavors hosted there
     * share one instance and one LiveData; it is internal so code outside this class can read it.
     */
    internal val updatesViewModel: UpdatesViewModel by activityViewModels { ViewModelFactories.create(this) }

    // region Provider Identifier + NavDirections - these need to be provided by the implementing subclass
    abstract fun getProviderDetailDirections(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): NavDirections

    /**
     * Called for DataAccessUpdate presses with the date and app id carried by the row and the
     * current user's identifier taken from the latest model.
     */
    abstract fun getDataAccessDirections(
        userId: Identifier<User>,
        date: org.threeten.bp.LocalDate,
        appId: String
    ): NavDirections

    /**
     * Shared by the ProviderName, RecordSyncSummaryTop, RecordSyncSummaryMiddle and ViewRecords
     * rows, which all open the same sync-event screen.
     */
    abstract fun getSyncEventDirections(dataSyncEventIdentifier: DataSyncEventIdentifier): NavDirections
    /**
     * Must be non-null for PROVIDER_UPDATES and null for the other flavors; onCreateView enforces
     * this, and updateUI relies on it when it applies !! for the provider flavor.
     */
    abstract val providerIdentifier: Identifier<DataProvider>?
    abstract val seeAllDirections: NavDirections
    /**
     * Chooses both the identifier check in onCreateView and the row builder in updateUI.
     */
    abstract val flavor: UpdatesFragmentFlavor
    // endregion

    // region Provider Image - get placeholder image for logo
    private fun getPlaceholderForProvider(dataProvider: DataProvider): Drawable {
        // The adapter gets this as a function reference, so it can fetch placeholders without
        // holding the view model itself.
        return updatesViewModel.getPlaceholderImage(dataProvider)
    }
    // endregion

    private fun handleDataSyncEventClick(dataSyncEventIdentifier: DataSyncEventIdentifier) {
        // Runs in the view model's scope, which dispatches on the main thread, and navigation with
        // the default options happens inside that coroutine.
        updatesViewModel.viewModelScope.launch {
            val directions = getSyncEventDirections(dataSyncEventIdentifier)
            findNavController().navigate(
                directions,
                this@UpdatesFragment.defaultNavOptions
            )
        }
    }

    /**
     * The single entry point for presses coming from the adapter. Concrete row types are matched
     * first; the ProviderRow interface branch then takes ProviderTop, ProviderMiddle,
     * ProviderSingle and ProviderBottom, none of which has its own branch. ProviderInReAuthPrompt
     * does not implement ProviderRow, so it is handled by its own branch.
     */
    private fun onRowPressListener(updateRow: RowIdentifier) {
        when (updateRow) {
            is RowIdentifier.SeeAllUpdates -> {
                // launchSingleTop keeps a second press from stacking another copy of the see-all
                // destination on top of itself.
                val options = navOptions { launchSingleTop = true }
                val directions = seeAllDirections
                findNavController().navigate(directions, options)
            }

            is RowIdentifier.ProviderName -> {
                // These four row kinds carry the same DataSyncEventIdentifier field and open the
                // same screen through handleDataSyncEventClick.
                handleDataSyncEventClick(updateRow.dataSyncEventIdentifier)
            }

            is RowIdentifier.RecordSyncSummaryTop -> {
                handleDataSyncEventClick(updateRow.dataSyncEventIdentifier)
            }

            is RowIdentifier.RecordSyncSummaryMiddle -> {
                handleDataSyncEventClick(updateRow.dataSyncEventIdentifier)
            }

            is RowIdentifier.ViewRecords -> {
                handleDataSyncEventClick(updateRow.dataSyncEventIdentifier)
            }

            is RowIdentifier.WhyDontISeeMyRecords -> {
                // A static explanatory dialog; it needs no data from the row, and building it
                // requires an attached context.
                MessageDialogBuilder(
                    requireContext()
                ).apply {
                    setTitleResId(R.string.where_are_my_records)
                    setMessageResId(R.string.where_are_my_records_text)
                    setMessageTextAlignment(2)
                }.createAndShow()
            }

            is RowIdentifier.ProviderInReAuthPrompt -> {
                // Opens the provider detail screen using the provider and user identifiers stored
                // in the row when it was built.
                val directions = getProviderDetailDirections(updateRow.provider.identifier, updateRow.userId)
                findNavController().navigate(
                    directions,
                    this@UpdatesFragment.defaultNavOptions
                )
            }

            is RowIdentifier.DataAccessUpdate -> {
                // Reads whatever value the LiveData holds at press time; if there is no value yet
                // or it has no current user, the press does nothing.
                updatesViewModel.viewModelScope.launch {
                    updatesViewModel.getUpdatesLiveData().value?.currentUser?.let {
                        val directions =
                            getDataAccessDirections(it.identifier, updateRow.date, updateRow.appId)
                        findNavController().navigate(
                            directions,
                            this@UpdatesFragment.defaultNavOptions
                        )
                    }
                }
            }

            is RowIdentifier.ManageSources -> {
                mainViewModel.viewModelScope.launch {
                    // Navigation for this row is left to the shared activity view model rather
                    // than this fragment's NavController.
                    mainViewModel.submitNavigationRequest(SealedRow.Placeholder)
                }
            }

            is RowIdentifier.AddSourceButton -> {
                // A build-time flag picks between the invitation flow and the add-provider flow;
                // both are given the same false argument.
                val directions = if (BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID) {
                    UpdatesFragmentDirections.factory.providerAuthInvitation(false)
                } else {
                    UpdatesFragmentDirections.factory.addProviderAuth(false)
                }

                findNavController().navigate(
                    directions,
                    this@UpdatesFragment.defaultNavOptions
                )
            }

            is ProviderRow -> {
                // Only a visible refresh icon with no refresh running reacts to presses
                if (updateRow.showRefreshIcon && !updateRow.refreshInProgress) {
                    // SynchronizedTime.getTime() is compared with the row's Date. For example,
                    // with refreshAllowedAfter at 10:05, a press at 10:03 shows the not-allowed
                    // dialog, while a press at 10:05 or later starts the refresh.
                    if (SynchronizedTime.getTime() < updateRow.refreshAllowedAfter) {
                        showRefreshNotAllowedDialog()
                    } else {
                        refreshProvider(updateRow.provider)
                    }
                }
            }

            // The other rows don't react to presses
            else -> {
            }
        }
    }

    /**
     * Only forwards the request; the row is not changed here, and any new in-progress state
     * reaches the list through a later model.
     */
    private fun refreshProvider(provider: DataProvider) {
        updatesViewModel.refreshProvider(provider)
    }

    /**
     * An informational dialog with a single OK button and no listener attached to it.
     */
    private fun showRefreshNotAllowedDialog() {
        val context = requireContext()
        val dialog = DialogViewBuilder(
            context
        )
        dialog.setTitleText(getString(R.string.summary_updates_provider_refresh_not_allowed_title))
        dialog.setMessageText(getString(R.string.summary_updates_provider_refresh_not_allowed_message))
        dialog.setNegativeButton(R.string.generic_ok, null)
        dialog.show()
    }

    /**
     * Internal so code outside this class can push a model into it. It needs a view, because
     * viewLifecycleOwner throws when no view exists, and it assumes the loading and non-null rules
     * checked below.
     */
    internal fun updateUI(updatesModel: UpdatesModel) {
        // This runs on Main because it touches progressBar and the adapter. The row builders
        // switch to Dispatchers.Default themselves. Each LiveData emission starts its own
        // coroutine and cancels the one before, so rows built from an older model never replace
        // newer ones.
        updateJob?.cancel()
        // Tied to the view's lifecycle, so a build still running when the view is destroyed is
        // cancelled along with it.
        updateJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // A loading model clears the list by diffing against an empty list and shows the
            // progress bar; no rows are built.
            if (updatesModel.isLoading) {
                progressBar.visibility = View.VISIBLE
                adapter?.submitRows(emptyList())
                return@launch
            }

            // Once loading has finished, missing summaries count as a programming error and throw
            // instead of giving an empty list.
            val dailyUpdateSummaries = updatesModel.dailyUpdateSummaries
                ?: throw UiException.MessageException("dailyUpdateSummaries must be non-null if not loading")
            progressBar.visibility = View.GONE
            // An exhaustive when over the enum, so a new flavor will not compile until it gets a
            // builder here.
            val updateRowData = when (flavor) {
                UpdatesFragmentFlavor.MAIN -> {
                    // Only the main flavor needs the linked providers, so only this branch
                    // requires them to be non-null.
                    val linkedProviders = updatesModel.linkedProvidersWithAuthLogs
                        ?: throw UiException.MessageException("linkedProvidersWithAuthLogs must be non-null if not loading")

                    // The current synchronized time is read when the build starts, not when the
                    // rows are later bound.
                    buildMainUpdateRows(
                        requireContext(),
                        SynchronizedTime.getTime(),
                        dailyUpdateSummaries,
                        linkedProviders,
                        updatesModel.expiredProviders,
                        updatesModel.clientAppInterfaceElements,
                        updatesModel.inProgressDataSyncEventIdentifiers
                    )
                }
                UpdatesFragmentFlavor.ALL_UPDATES -> {
                    buildAllUpdateRows(
                        requireContext(),
                        dailyUpdateSummaries,
                        updatesModel.clientAppInterfaceElements,
                        updatesModel.inProgressDataSyncEventIdentifiers
                    )
                }
                // Reached only after onCreateView has checked that providerIdentifier is non-null
                // for this flavor; if the map has no entry for it, null is passed on as the
                // provider.
                UpdatesFragmentFlavor.PROVIDER_UPDATES -> {
                    // Find DataProvider
                    val provider = updatesModel.dataProviderMap[providerIdentifier!!]

                    buildProviderUpdateRows(
                        requireContext(),
                        dailyUpdateSummaries,
                        provider,
                        updatesModel.inProgressDataSyncEventIdentifiers
                    )
                }
            }
            // Reached only if this job was not cancelled, because a cancelled withContext in the
            // builders throws before returning rows from an older model.
            adapter?.submitRows(updateRowData)
        }
    }

    /**
     * Must run after recyclerView and progressBar are assigned. The bar starts visible and stays
     * that way until the first non-loading model is processed.
     */
    private fun setUpRecyclerView() {
        progressBar.isVisible = true
        adapter = UpdatesAdapter(
            context = requireContext(),
            getPlaceholderForProvider = this::getPlaceholderForProvider,
            onRowPressListener = this::onRowPressListener,
        )
        // PREVENT_WHEN_EMPTY makes RecyclerView hold the saved scroll position until rows exist;
        // since rows arrive asynchronously, restoring any earlier would target an empty list.
        adapter!!.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter
    }

    /**
     * The order matters: check the identifier, find the views, set up the list, initialise the
     * view model, then observe it, so that the first emission finds the adapter and progress bar
     * ready.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.updates_fragment, container, false)
        when (flavor) {
            UpdatesFragmentFlavor.PROVIDER_UPDATES -> {
                // For example, a PROVIDER_UPDATES subclass with a null identifier, or a MAIN
                // subclass with a non-null one, fails here before any view is wired.
                if (providerIdentifier == null) {
                    throw UiException.MessageException("Provider Identifier must not be null")
                }
            }
            else -> {
                if (providerIdentifier != null) {
                    throw UiException.MessageException("Provider Identifier must be null")
                }
            }
        }
        recyclerView = rootView.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = rootView.findViewById(R.id.progress_bar)
        setUpRecyclerView()
        // Initialised with a context on every view creation, before the LiveData is observed.
        updatesViewModel.init(
            requireContext()
        )
        // Bound to viewLifecycleOwner, so emissions stop when the view is destroyed and start
        // again with the next view.
        updatesViewModel.getUpdatesLiveData().observe(viewLifecycleOwner, SelectionObserver(this))
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Asks the view model for fresh state on every resume, including a return from a
        // destination this screen navigated to.
        updatesViewModel.getCurrentState()
    }

    /**
     * Implemented by the four provider row classes, so onRowPressListener can gate refresh presses
     * in one branch using these fields.
     */
    interface ProviderRow {
        val showRefreshIcon: Boolean
        val refreshInProgress: Boolean
        val refreshAllowedAfter: Date
        val provider: DataProvider
    }

    /**
     * Each row's data class equality drives the diffing in RowDiffCallback. A row's viewType
     * decides which holder onCreateViewHolder makes for it, and onBindViewHolder casts to that
     * same holder class.
     */
    sealed class RowIdentifier {
        abstract val viewType: RowViewType

        data class DateRow(val dateString: String) : RowIdentifier() {
            override val viewType = RowViewType.DateViewType
        }

        data class SectionTitle(val textId: Int) : RowIdentifier() {
            override val viewType = RowViewType.SectionTitle
        }

        /**
         * SeeAllUpdates and ManageSources both use FooterButton, so they share
         * SectionFooterViewHolder and differ only in text and press handling.
         */
        data class SeeAllUpdates(val textId: Int) : RowIdentifier() {
            override val viewType = RowViewType.FooterButton
        }

        data class AddSourceButton(val textId: Int) : RowIdentifier() {
            override val viewType = RowViewType.AddSourceButton
        }

        data class ManageSources(val textId: Int) : RowIdentifier() {
            override val viewType = RowViewType.FooterButton
        }

        /**
         * AppActivity and ProviderName both use UpdatesUnitHeader; only ProviderName sets a click
         * listener when bound.
         */
        data class AppActivity(val stringResId: Int) : RowIdentifier() {
            override val viewType = RowViewType.UpdatesUnitHeader
        }

        data class ProviderName(val providerName: String, val dataSyncEventIdentifier: DataSyncEventIdentifier) :
            RowIdentifier() {
            override val viewType = RowViewType.UpdatesUnitHeader
        }

        data class RecordSyncSummaryMiddle(
            val recordTypeIcon: Int,
            val summaryText: String,
            val dataSyncEventIdentifier: DataSyncEventIdentifier
        ) : RowIdentifier() {
            override val viewType = RowViewType.RecordSyncSummaryMiddle
        }

        data class RecordSyncSummaryTop(
            val recordTypeIcon: Int,
            val summaryText: String,
            val dataSyncEventIdentifier: DataSyncEventIdentifier
        ) : RowIdentifier() {
            override val viewType = RowViewType.RecordSyncSummaryTop
        }

        data class ViewRecords(val textId: Int, val dataSyncEventIdentifier: DataSyncEventIdentifier) : RowIdentifier() {
            override val viewType = RowViewType.ViewRecords
        }

        data class WhyDontISeeMyRecords(val textId: Int) : RowIdentifier() {
            override val viewType = RowViewType.TextButton
        }

        /**
         * Uses the ProviderSingle view type, so it is bound with ProviderSingleViewHolder with its
         * refresh button hidden.
         */
        data class ProviderInReAuthPrompt(
            val provider: DataProvider,
            val accessoryText: String,
            val logoUri: String?,
            val userId: Identifier<User>
        ) : RowIdentifier() {
            override val viewType = RowViewType.ProviderSingle
        }

        data class ProviderTop(
            val providerName: String,
            val accessoryText: String,
            val logoUri: String?,
            override val showRefreshIcon: Boolean,
            override val refreshInProgress: Boolean,
            override val refreshAllowedAfter: Date,
            override val provider: DataProvider
        ) : RowIdentifier(), ProviderRow {
            override val viewType = RowViewType.ProviderTop
        }

        data class ProviderMiddle(
            val providerName: String,
            val accessoryText: String,
            val logoUri: String?,
            override val showRefreshIcon: Boolean,
            override val refreshInProgress: Boolean,
            override val refreshAllowedAfter: Date,
            override val provider: DataProvider
        ) : RowIdentifier(), ProviderRow {
            override val viewType = RowViewType.ProviderMiddle
        }

        data class ProviderSingle(
            val providerName: String,
            val accessoryText: String,
            val logoUri: String?,
            override val showRefreshIcon: Boolean,
            override val refreshInProgress: Boolean,
            override val refreshAllowedAfter: Date,
            override val provider: DataProvider
        ) : RowIdentifier(), ProviderRow {
            override val viewType = RowViewType.ProviderSingle
        }

        data class ProviderBottom(
            val providerName: String,
            val accessoryText: String,
            val logoUri: String?,
            override val showRefreshIcon: Boolean,
            override val refreshInProgress: Boolean,
            override val refreshAllowedAfter: Date,
            override val provider: DataProvider
        ) : RowIdentifier(), ProviderRow {
            override val viewType = RowViewType.ProviderBottom
        }

        data class ExpiredProviderPrompt(
            @StringRes val headerTextId: Int,
            @StringRes val supportingTextId: Int
        ) : RowIdentifier() {
            override val viewType = RowViewType.ExpiredProviderPrompt
        }

        data class ProviderHeader(
            val provider: DataProvider?
        ) : RowIdentifier() {
            override val viewType = RowViewType.ProviderHeader
        }

        /**
         * Drawable and Bitmap do not compare by value, so equals is overridden below.
         */
        data class DataAccessUpdate(
            val appIcon: Drawable?,
            val fallbackIcon: Bitmap?,
            val appName: String?,
            val bottomOfUnit: Boolean,
            val appId: String,
            val date: org.threeten.bp.LocalDate
        ) : RowIdentifier() {
            override val viewType = RowViewType.DataAccessUpdate

            // Icons are compared by presence only
            override fun equals(other: Any?): Boolean {
                // Icons count only by presence. For example, two rows for the same app, name, date
                // and unit position, each with a different non-null Drawable instance, are equal,
                // so the diff keeps the row instead of replacing it.
                return other is DataAccessUpdate &&
                    (other.appIcon != null) == (appIcon != null) &&
                    (other.fallbackIcon != null) == (fallbackIcon != null) &&
                    other.appId == appId &&
                    other.appName == appName &&
                    other.bottomOfUnit == bottomOfUnit &&
                    other.date == date
            }

            /**
             * Hashes a subset of the fields that equals compares, so rows that are equal always
             * hash the same.
             */
            override fun hashCode(): Int {
                return "${appIcon != null}.$appName.$bottomOfUnit.${date.toEpochDay()}".hashCode()
            }
        }

        /**
         * A singleton, so every occurrence is equal to every other and the diff keeps it in place
         * between lists.
         */
        object SyncInProgressRow : RowIdentifier() {
            override val viewType = RowViewType.SyncInProgress
        }

    }
    /**
     * Both callbacks use full equality, so any changed field makes a row "not the same item"; the
     * diff then reports a removal and an insertion rather than an in-place change.
     */
    private class RowDiffCallback(
        private val oldList: List<RowIdentifier>,
        private val newList: List<RowIdentifier>,
    ) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Row identity here means complete value equality, with DataAccessUpdate using its
            // custom rule.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Always true whenever areItemsTheSame was true, so no change payloads are produced.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    /**
     * Receives callbacks instead of the fragment, so binding needs only a context, a placeholder
     * source and a press handler.
     */
    private class UpdatesAdapter(
        private val context: Context,
        private val getPlaceholderForProvider: (DataProvider) -> Drawable,
        private val onRowPressListener: (RowIdentifier) -> Unit,
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The list currently shown; it starts empty, and only submitRows replaces it.
         */
        private var rowData: List<RowIdentifier> = emptyList()

        /**
         * Runs the diff synchronously on the calling thread, which is Main when called from
         * updateUI, and sends the resulting notifications before storing the new list.
         */
        fun submitRows(newRowData: List<RowIdentifier>) {
            val diff = RowDiffCallback(rowData, newRowData)

            val diffResult = DiffUtil.calculateDiff(diff)
            diffResult.dispatchUpdatesTo(this)

            rowData = newRowData
        }

        override fun getItemCount(): Int {
            return rowData.size
        }

        /**
         * A position outside the list returns 0, which no RowViewType uses, so onCreateViewHolder
         * would throw IllegalArgumentException for it.
         */
        override fun getItemViewType(position: Int): Int {
            return rowData.getOrNull(position)?.viewType?.code ?: 0 // Invalid
        }

        /**
         * The casts below rely on onCreateViewHolder mapping each view type to the matching holder
         * class; a mismatch throws ClassCastException. Positions outside the list bind nothing.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Ensure the adapter is in a stable state!
            rowData.getOrNull(position)?.let {
                when (it) {
                    is RowIdentifier.DateRow -> {
                        holder as SectionTitleViewHolder
                        holder.textView.text = it.dateString
                    }
                    is RowIdentifier.SectionTitle -> {
                        holder as SectionTitleWithAccessoryViewHolder
                        holder.textView.setText(it.textId)
                    }
                    is RowIdentifier.ProviderTop -> {
                        holder as UpdatesTopViewHolder
                        holder.titleTextView.text = it.providerName
                        holder.textView.text = it.accessoryText
                        holder.refreshIcon.isVisible = it.showRefreshIcon
                        // The icon is chosen when the row is bound. For example, a row bound at
                        // 10:03 with refreshAllowedAfter at 10:05 keeps the inactive icon after
                        // 10:05 until it is bound again, while a press is checked against the time
                        // of the press.
                        holder.refreshIcon.setImageDrawable(
                            if (!it.refreshInProgress && SynchronizedTime.getTime() >= it.refreshAllowedAfter) {
                                context.getDrawable(R.drawable.ic_provider_refresh)
                            } else {
                                context.getDrawable(R.drawable.ic_provider_refresh_inactive)
                            }
                        )
                        // The icon is disabled only while a refresh runs; a time-gated icon stays
                        // enabled so a press can show the not-allowed dialog.
                        holder.refreshIcon.isEnabled = !it.refreshInProgress

                        // Load the logo, falling back to the provider placeholder
                        val placeholder = getPlaceholderForProvider(it.provider)
                        GlideApp.with(holder.itemView.context)
                            .load(it.logoUri)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.iconView)

                        // Only the refresh icon reacts to presses on this row, not the whole item,
                        // and the row object itself is passed so the listener can read its refresh
                        // fields.
                        holder.refreshIcon.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.ProviderMiddle -> {
                        // Bound the same way as ProviderTop, using the middle holder's refreshIcon
                        // field.
                        holder as UpdatesMiddleViewHolder
                        holder.titleTextView.text = it.providerName
                        holder.textView.text = it.accessoryText
                        holder.refreshIcon.isVisible = it.showRefreshIcon

                        holder.refreshIcon.setImageDrawable(
                            if (!it.refreshInProgress && SynchronizedTime.getTime() >= it.refreshAllowedAfter) {
                                context.getDrawable(R.drawable.ic_provider_refresh)
                            } else {
                                context.getDrawable(R.drawable.ic_provider_refresh_inactive)
                            }
                        )
                        holder.refreshIcon.isEnabled = !it.refreshInProgress

                        // Load the logo, falling back to the provider placeholder
                        val placeholder = getPlaceholderForProvider(it.provider)
                        GlideApp.with(holder.itemView.context)
                            .load(it.logoUri)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.iconView)

                        holder.refreshIcon.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.ProviderBottom -> {
                        // Same binding as the other provider rows, but this holder names the
                        // control refreshIconButton.
                        holder as UpdatesProviderBottomViewHolder
                        holder.titleTextView.text = it.providerName
                        holder.textView.text = it.accessoryText
                        holder.refreshIconButton.isVisible = it.showRefreshIcon
                        holder.refreshIconButton.setImageDrawable(
                            if (!it.refreshInProgress && SynchronizedTime.getTime() >= it.refreshAllowedAfter) {
                                context.getDrawable(R.drawable.ic_provider_refresh)
                            } else {
                                context.getDrawable(R.drawable.ic_provider_refresh_inactive)
                            }
                        )
                        holder.refreshIconButton.isEnabled = !it.refreshInProgress

                        // Load the logo, falling back to the provider placeholder
                        val placeholder = getPlaceholderForProvider(it.provider)
                        GlideApp.with(holder.itemView.context)
                            .load(it.logoUri)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.iconView)

                        holder.refreshIconButton.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.ProviderSingle -> {
                        // Same binding again; ProviderInReAuthPrompt reuses this holder type with
                        // the button hidden.
                        holder as ProviderSingleViewHolder
                        holder.titleTextView.text = it.providerName
                        holder.textView.text = it.accessoryText
                        holder.refreshIconButton.isVisible = it.showRefreshIcon
                        holder.refreshIconButton.setImageDrawable(
                            if (!it.refreshInProgress && SynchronizedTime.getTime() >= it.refreshAllowedAfter) {
                                context.getDrawable(R.drawable.ic_provider_refresh)
                            } else {
                                context.getDrawable(R.drawable.ic_provider_refresh_inactive)
                            }
                        )
                        holder.refreshIconButton.isEnabled = !it.refreshInProgress

                        // Load the logo, falling back to the provider placeholder
                        val placeholder = getPlaceholderForProvider(it.provider)
                        GlideApp.with(holder.itemView.context)
                            .load(it.logoUri)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.iconView)

                        holder.refreshIconButton.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.RecordSyncSummaryTop -> {
                        // The whole item is clickable and leads to the sync-event screen through
                        // onRowPressListener.
                        holder as SyncSummaryTopViewHolder
                        holder.textView.text = it.summaryText
                        holder.iconView.setImageResource(it.recordTypeIcon)
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.AppActivity -> {
                        // Shows a string resource; no click listener is set for this row.
                        holder as UnitHeaderViewHolder
                        holder.textView.setText(it.stringResId)
                    }
                    is RowIdentifier.ProviderName -> {
                        holder as UnitHeaderViewHolder
                        holder.textView.text = it.providerName
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.RecordSyncSummaryMiddle -> {
                        holder as SyncSummaryViewHolder
                        holder.textView.text = it.summaryText
                        holder.iconView.setImageResource(it.recordTypeIcon)
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.ViewRecords -> {
                        holder as ViewRecordsViewHolder
                        holder.textView.setText(it.textId)
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.SeeAllUpdates -> {
                        holder as SectionFooterViewHolder
                        holder.textView.setText(it.textId)
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.ManageSources -> {
                        holder as SectionFooterViewHolder
                        holder.textView.setText(it.textId)
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.WhyDontISeeMyRecords -> {
                        holder as TextButtonViewHolder
                        holder.textView.setText(it.textId)
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.ExpiredProviderPrompt -> {
                        holder as ExpiredProviderPromptViewHolder
                        holder.headerTextView.setText(it.headerTextId)
                        holder.supportingTextView.setText(it.supportingTextId)
                    }
                    is RowIdentifier.ProviderHeader -> {
                        holder as ProviderHeaderViewHolder
                        // Load the logo, falling back to a letter avatar of the provider name
                        val avatar = LetterAvatars.Companion.getAvatarDrawable(holder.itemView.context, 400, it.provider?.name ?: " ")
                        GlideApp.with(holder.itemView.context)
                            .load(it.provider?.logoUri)
                            .placeholder(avatar)
                            .error(avatar)
                            .into(holder.providerImageView)

                        holder.providerNameTextView.text = it.provider?.name ?: "--"
                    }
                    is RowIdentifier.ProviderInReAuthPrompt -> {
                        // Reuses the single provider layout, hiding the refresh button, and makes
                        // the whole item open provider detail.
                        holder as ProviderSingleViewHolder
                        holder.titleTextView.text = it.provider.name
                        holder.textView.text = it.accessoryText
                        holder.refreshIconButton.isVisible = false
                        // Load the logo, falling back to the provider placeholder
                        val placeholder = getPlaceholderForProvider(it.provider)
                        GlideApp.with(holder.itemView.context)
                            .load(it.logoUri)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.iconView)

                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.DataAccessUpdate -> {
                        holder as DataAccessUpdateViewHolder
                        // A null app name gives a fixed generic text; otherwise the app name is
                        // placed into the event string and that name is bolded.
                        it.appName.let { app ->
                            if (app == null) {
                                holder.textView.text = context.getString(R.string.updates_app_access_number_records_unknown)
                            } else {
                                val fullString = context.getString(R.string.updates_app_access_event, app)
                                TextViewBoldKt.setBoldedText(holder.textView, fullString, app)
                            }
                        }
                        // A present appIcon wins; otherwise the fallback bitmap is set, and a null
                        // fallback leaves no image.
                        it.appIcon?.let { icon -> holder.iconImageView.setImageDrawable(icon) }
                            ?: holder.iconImageView.setImageBitmap(it.fallbackIcon)
                        // The last row of a unit gets bottom rounding and no bottom border; every
                        // other row gets a border and no rounding.
                        holder.setBottomBorderVisible(!it.bottomOfUnit)
                        holder.setRounding(
                            if (it.bottomOfUnit) {
                                RoundedCornersViewHolder.Rounding.Bottom
                            } else {
                                RoundedCornersViewHolder.Rounding.None
                            }
                        )
                        holder.itemView.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                    is RowIdentifier.SyncInProgressRow -> {
                        // Fixed downloading text; the row carries no data of its own.
                        holder as UpdatesTextViewHolder
                        holder.textView.setText(R.string.records_downloading_text)
                    }
                    is RowIdentifier.AddSourceButton -> {
                        // Only the button reacts to presses, not the surrounding item.
                        holder as GenericPrimaryButtonViewHolder
                        holder.button.setText(it.textId)
                        holder.button.setOnClickListener { _ ->
                            onRowPressListener(it)
                        }
                    }
                }
            }
        }

        /**
         * The when has no else branch, so adding a RowViewType constant fails to compile until a
         * holder is chosen for it here.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): RecyclerView.ViewHolder {
            // Turns the integer code from getItemViewType back into the enum; an unknown code,
            // including the 0 used for invalid positions, throws.
            val type = RowViewType.lookup.fromCode(viewType) ?: throw IllegalArgumentException("Unrecognized view type")
            val inflater = LayoutInflater.from(parent.context)
            return when (type) {
                RowViewType.SectionTitle -> {
                    SectionTitleWithAccessoryViewHolder(inflater, parent)
                }
                RowViewType.DateViewType -> {
                    SectionTitleViewHolder(inflater, parent)
                }
                RowViewType.UpdatesUnitHeader -> {
                    UnitHeaderViewHolder(inflater, parent)
                }
                RowViewType.FooterButton -> {
                    SectionFooterViewHolder(inflater, parent)
                }
                RowViewType.RecordSyncSummaryMiddle -> {
                    SyncSummaryViewHolder(inflater, parent)
                }
                RowViewType.ViewRecords -> {
                    ViewRecordsViewHolder(inflater, parent)
                }
                RowViewType.ProviderSingle -> {
                    ProviderSingleViewHolder(inflater, parent)
                }
                RowViewType.ProviderTop -> {
                    UpdatesTopViewHolder(inflater, parent)
                }
                RowViewType.ProviderMiddle -> {
                    UpdatesMiddleViewHolder(inflater, parent)
                }
                RowViewType.ProviderBottom -> {
                    UpdatesProviderBottomViewHolder(inflater, parent)
                }
                RowViewType.ProviderHeader -> {
                    ProviderHeaderViewHolder(inflater, parent)
                }
                RowViewType.RecordSyncSummaryTop -> {
                    SyncSummaryTopViewHolder(inflater, parent)
                }
                RowViewType.TextButton -> {
                    TextButtonViewHolder(inflater, parent)
                }
                RowViewType.ExpiredProviderPrompt -> {
                    ExpiredProviderPromptViewHolder(inflater, parent)
                }
                RowViewType.DataAccessUpdate -> {
                    DataAccessUpdateViewHolder(inflater, parent)
                }
                RowViewType.SyncInProgress -> {
                    UpdatesTextViewHolder(inflater, parent)
                }
                RowViewType.AddSourceButton -> {
                    GenericPrimaryButtonViewHolder(inflater, parent)
                }
            }
        }
    }

    /**
     * Codes start at 1 and are unique, which keeps 0 free as the invalid value returned by
     * getItemViewType.
     */
    enum class RowViewType(val code: Int) {
        SectionTitle(1), DateViewType(2),
        UpdatesUnitHeader(3),
        RecordSyncSummaryMiddle(4),
        ViewRecords(5),
        FooterButton(6),
        ProviderSingle(7),
        ProviderTop(8),
        ProviderMiddle(9),
        ProviderBottom(10),
        ProviderHeader(11),
        RecordSyncSummaryTop(12),
        TextButton(13),
        ExpiredProviderPrompt(14),
        DataAccessUpdate(15),
        SyncInProgress(16),
        AddSourceButton(17)
        ;

        companion object lookup {
            /**
             * Built once from all constants; if two constants shared a code, associateBy would
             * keep the later one.
             */
            private val viewTypesByCode = RowViewType.values().associateBy { it.code }
            fun fromCode(code: Int) = viewTypesByCode[code]
        }
    }

    /**
     * Formatters are created lazily from string-resource patterns and cached for the life of the
     * process; once one is cached, later calls ignore the context's strings.
     */
    companion object {
        private var updatesTodayDateFormatter: org.threeten.bp.format.DateTimeFormatter? = null
        private var updatesDateFormatter: org.threeten.bp.format.DateTimeFormatter? = null
        private var dateAddedTodayFormatter: org.threeten.bp.format.DateTimeFormatter? = null
        private var dateAddedFormatter: org.threeten.bp.format.DateTimeFormatter? = null
        private var syncedTodayFormatter: org.threeten.bp.format.DateTimeFormatter? = null
        private var syncedOnFormatter: org.threeten.bp.format.DateTimeFormatter? = null

        /**
         * Returns the cached formatter or builds it from the pattern resource, with apply storing
         * it before it is returned.
         */
        internal fun getOrCreateUpdatesTodayFormatter(context: Context): org.threeten.bp.format.DateTimeFormatter {
            return updatesTodayDateFormatter
                ?: org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.updates_today_date_format))
                    .apply {
                        updatesTodayDateFormatter = this
                    }
        }

        internal fun getOrCreateUpdatesFormatter(context: Context): org.threeten.bp.format.DateTimeFormatter {
            return updatesDateFormatter
                ?: org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.updates_date_format))
                    .apply {
                        updatesDateFormatter = this
                    }
        }

        private fun getOrCreateDateAddedTodayFormatter(context: Context): org.threeten.bp.format.DateTimeFormatter {
            return dateAddedTodayFormatter
                ?: org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.active_provider_date_added_today_format))
                    .apply {
                        dateAddedTodayFormatter = this
                    }
        }

        private fun getOrCreateDateAddedFormatter(context: Context): org.threeten.bp.format.DateTimeFormatter {
            return dateAddedFormatter
                ?: org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.active_provider_date_added_format))
                    .apply {
                        dateAddedFormatter = this
                    }
        }

        private fun getOrCreateSyncedTodayFormatter(context: Context): org.threeten.bp.format.DateTimeFormatter {
            return syncedTodayFormatter
                ?: org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.provider_synced_today_format))
                    .apply {
                        syncedTodayFormatter = this
                    }
        }

        private fun getOrCreateSyncedOnFormatter(context: Context): org.threeten.bp.format.DateTimeFormatter {
            return syncedOnFormatter
                ?: org.threeten.bp.format.DateTimeFormatter.ofPattern(context.getString(R.string.provider_synced_on_format))
                    .apply {
                        syncedOnFormatter = this
                    }
        }

        /**
         * Refreshing takes priority over every auth status. Otherwise authStatus must be non-null,
         * because !! throws on null, and deleted providers throw because callers must exclude
         * them.
         */
        fun getSourceStatusText(
            context: Context, authLog: ProviderAuthLog, dataSyncEventIdentifier: DataSyncEventIdentifier?, refreshing: Boolean
        ): String {
            if (refreshing) {
                return context.getString(R.string.provider_detail_data_source_refreshing)
            }

            return when (authLog.authStatus!!) {
                DataProviderAuthStatus.active -> {
                    // With no sync event, the date the provider was added is shown; otherwise the
                    // time of the event's fetch.
                    val targetDate = if (dataSyncEventIdentifier == null) {
                        authLog.createDate
                    } else {
                        dataSyncEventIdentifier.fetchedTime
                    }

                    // Four formatters cover today versus another day, crossed with added versus
                    // synced. For example, a sync fetched today uses the synced-today format, and
                    // a provider added yesterday with no sync uses the date-added format.
                    val formatter =
                        if (targetDate.toLocalDate() == org.threeten.bp.LocalDate.now()) {
                            if (dataSyncEventIdentifier == null) {
                                getOrCreateDateAddedTodayFormatter(context)
                            } else {
                                getOrCreateSyncedTodayFormatter(context)
                            }
                        } else {
                            if (dataSyncEventIdentifier == null) {
                                getOrCreateDateAddedFormatter(context)
                            } else {
                                getOrCreateSyncedOnFormatter(context)
                            }
                        }

                    // The chosen pattern is applied to the local date-time of the target date.
                    formatter.format(targetDate.toLocalDateTime())
                }

                DataProviderAuthStatus.needsAuth -> {
                    context.getString(R.string.source_expired)
                }

                DataProviderAuthStatus.intentionallyDisconnected -> {
                    context.getString(R.string.source_disconnected)
                }

                DataProviderAuthStatus.needsVerification -> {
                    context.getString(R.string.provider_detail_source_needs_review)
                }

                DataProviderAuthStatus.deleted -> {
                    throw UiException.MessageException("Disconnected data providers should not be included here")
                }
            }
        }

        /**
         * These wrappers move row building onto Dispatchers.Default. The builders are called by
         * their full package name because an unqualified call would resolve to the companion
         * member of the same name and call itself.
         */
        private suspend fun buildProviderUpdateRows(
            context: Context,
            dailyUpdateSummaries: List<DailyUpdateSummary>?,
            provider: DataProvider?,
            inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
        ): List<RowIdentifier> = withContext(Dispatchers.Default) {
            // Null summaries become an empty list, so the builder always receives a list.
            org.bralaren.android.phr.ui.updates.buildProviderUpdateRows(
                context = context,
                summaries = dailyUpdateSummaries ?: emptyList(),
                provider = provider,
                dataSyncEventIdentifiers = inProgressDataSyncEventIdentifiers
            )
        }

        /**
         * The model's expired providers are passed as reauthProviders and the linked providers as
         * providerStates.
         */
        private suspend fun buildMainUpdateRows(
            context: Context,
            currentTime: Date,
            dailyUpdateSummaries: List<DailyUpdateSummary>,
            linkedProvidersWithAuthLogs: List<DataProviderWithCurrentState>,
            expiredProviders: List<DataProviderWithAuthLog>,
            clientAppInterfaceElements: Map<String, ClientApplicationInterfaceElements>,
            inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
        ): List<RowIdentifier> = withContext(Dispatchers.Default) {
            org.bralaren.android.phr.ui.updates.buildMainUpdateRows(
                context = context,
                reauthProviders = expiredProviders,
                summaries = dailyUpdateSummaries,
                providerStates = linkedProvidersWithAuthLogs,
                appElements = clientAppInterfaceElements,
                dataSyncEventIdentifiers = inProgressDataSyncEventIdentifiers
            )
        }

        /**
         * Builds every day's summaries without provider sections, using the app interface elements
         * keyed by string.
         */
        private suspend fun buildAllUpdateRows(
            context: Context,
            dailyUpdateSummaries: List<DailyUpdateSummary>,
            clientAppInterfaceElements: Map<String, ClientApplicationInterfaceElements>,
            inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
        ): List<RowIdentifier> = withContext(Dispatchers.Default) {
            org.bralaren.android.phr.ui.updates.buildAllUpdateRows(
                context = context,
                summaries = dailyUpdateSummaries,
                appElements = clientAppInterfaceElements,
                dataSyncEventIdentifiers = inProgressDataSyncEventIdentifiers
            )
        }
    }
}
