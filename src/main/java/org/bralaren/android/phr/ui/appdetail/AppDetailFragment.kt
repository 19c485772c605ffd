/*
 * Shows the details of one connected app as a single scrolling list. A view model loads the app's
 * data; the observed result is turned into an ordered list of typed row objects on a background
 * dispatcher and handed to a private adapter, which picks a view holder for each row type. Taps
 * come back through one callback that either navigates, using directions built by the subclass, or
 * opens a revoke dialog that closes the connection through the view model. Each row subclass names
 * a view type whose integer value the adapter maps back to a holder, so row class, enum entry and
 * holder must stay in step.
 */
package org.bralaren.android.phr.ui.appdetail

import android.content.Context
import timber.log.Timber
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.android.phr.appauthorization.AppDetailInfo
import org.bralaren.android.phr.appauthorization.DataAccessEvent
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.AppIconViewHolder
import org.bralaren.android.phr.ui.AppSectionTitleViewHolder
import org.bralaren.android.phr.ui.ConsentDataTypeViewHolder
import org.bralaren.android.phr.ui.DataAccessCountViewHolder
import org.bralaren.android.phr.ui.DisplayTextViewHolder
import org.bralaren.android.phr.ui.FooterTextViewHolder
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import org.bralaren.android.phr.ui.RoundedCornersViewHolder.Rounding
import org.bralaren.android.phr.ui.UnitHeaderViewHolder
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.widget.MessageDialog.MessageDialogBuilder
import org.bralaren.android.phr.widget.DialogView.DialogViewBuilder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.AppInfoKt
import org.bralaren.android.phr.util.toDate

/**
 * Fragment used to show detailed info for a single app that the user has connected with.
 */
abstract class AppDetailFragment : Fragment() {

    /**
     * Read each time data is loaded and each time a tapped row navigates.
     */
    abstract fun getAppId(): String

    /**
     * Used only to build navigation directions.
     */
    abstract fun getUserId(): Identifier<User>

    /**
     * Destination for the footer row under the recent activity section.
     */
    abstract fun getSeeAllDirections(userId: Identifier<User>, appId: String): NavDirections

    /**
     * Destination for one day's access row. The row's LocalDate is passed as an epoch day count,
     * so 1970-01-02 arrives as 1.
     */
    abstract fun getAccessDetailDirections(
        userId: Identifier<User>,
        appId: String,
        date: Long
    ): NavDirections

    /**
     * Scoped to the fragment rather than its view, so it outlives view recreation and keeps a load
     * or close in progress.
     */
    private val viewModel: CloseConnectionViewModel by viewModels { ViewModelFactories.create(this) }
    /**
     * Assigned in onCreateView before setupRecyclerView reads it; any read before that throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Shown while loading and while closing a connection.
     */
    private lateinit var progressBar: ProgressBar
    /**
     * Nullable so that reloadRecyclerViewData skips setting rows when no adapter has been set up.
     */
    private var rowAdapter: RowAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here, because the fragment manager attaches the returned view.
        val rootView =
            inflater.inflate(R.layout.app_detail_fragment, container, false).apply {
                recyclerView = findViewById(R.id.recycler_view)
                viewManager = LinearLayoutManager(requireContext())
                progressBar = findViewById(R.id.progress_bar)
            }

        // Must follow the apply block, since it reads recyclerView and viewManager.
        setupRecyclerView()
        // The bar stays visible until the observer below receives data.
        viewModel.load(getAppId())
        progressBar.visibility = View.VISIBLE

        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed even
        // though the view model lives on. Each emitted value rebuilds the whole row list.
        viewModel.getDetailData().observe(viewLifecycleOwner, Observer { detailInfo ->
            // Update the views based on the latest data.
            reloadRecyclerViewData(detailInfo)
            // Runs as soon as the rebuild is launched, not after the rows are set.
            progressBar.visibility = View.GONE
        })

        return rootView
    }

    private fun setupRecyclerView() {
        // Taps are reported through this function reference, so all tap handling lives in the
        // fragment.
        val rowAdapter = RowAdapter(requireContext(), ::onRowPressListener)
        recyclerView.apply {
            // Tells the RecyclerView that changes to its items do not change its own size.
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = rowAdapter
        }
        // The local name shadows the field, hence the explicit this.
        this.rowAdapter = rowAdapter
    }

    private fun disconnectConnection(connection: Connection) {
        // Captured once so the coroutine works with this instance.
        val viewModel = viewModel
        // Runs in the view model's scope, so it can continue after the fragment's view is gone;
        // the view and isAdded checks below depend on that.
        viewModel.viewModelScope.launch {

            // Show the progress bar for a fixed time before closing the connection.
            val progressShowTimeInMs = 2000L

            // The bar is shown for a fixed 2000 ms and hidden before the close call runs, so its
            // display time does not depend on how long closing takes.
            progressBar.visibility = View.VISIBLE
            delay(progressShowTimeInMs)
            // After the delay the view may have been destroyed; when view is null the bar is left
            // alone.
            if (view != null) progressBar.visibility = View.GONE

            try {
                // Any Throwable is caught and logged. The error dialog is shown only while the
                // fragment is added, because showGenericError calls requireContext.
                viewModel.closeConnection(connection)
            } catch (e: Throwable) {
                Timber.e(e, "Exception deactivating app")
                if (isAdded) showGenericError()
            }
        }
    }

    /**
     * Navigates based on the row which was tapped.
     * @param clickedRow The row item which was pressed.
     */
    private fun onRowPressListener(clickedRow: AppDetailFragmentRowIdentifier) {
        // Only the access count and footer rows yield directions. The revoke row and every other
        // row return early without navigating.
        val directions = when (clickedRow) {
            is AppDetailFragmentRowIdentifier.DataAccessCount -> {
                // The row's LocalDate is turned into an epoch day before it goes to the subclass.
                getAccessDetailDirections(getUserId(), getAppId(), clickedRow.date.toEpochDay())
            }
            is AppDetailFragmentRowIdentifier.FooterButtonRow -> {
                getSeeAllDirections(getUserId(), getAppId())
            }
            is AppDetailFragmentRowIdentifier.RevokeAccessButton -> {
                // Opens a confirmation dialog; the connection is closed only if the user confirms.
                showRevokeDialog(clickedRow.conn, clickedRow.appName)
                return
            }
            else -> {
                return
            }
        }

        // Every navigation from this screen uses the shared defaultNavOptions.
        findNavController().navigate(
            directions,
            defaultNavOptions
        )
    }

    private fun reloadRecyclerViewData(detailInfo: AppDetailInfo) {
        // Runs on Main in the view's lifecycle scope, so it is cancelled with the view.
        // createRecyclerViewData moves the row building to Dispatchers.Default and returns here,
        // so setRowData runs on the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // requireContext is read on the main thread before the background work starts.
            val rowData = createRecyclerViewData(detailInfo, requireContext())
            rowAdapter?.setRowData(rowData)
        }
    }

    /**
     * Shows a dialog naming the app; confirming starts disconnectConnection.
     */
    private fun showRevokeDialog(connection: Connection, appName: String) {
        DialogViewBuilder(requireContext()).apply {
            setMessageText(requireContext().getString(
                R.string.app_detail_revoke_access_popup_message,
                appName
            ))
            setTitleResId(R.string.app_detail_revoke_access_popup_title)
            // The revoke action sits on the builder's negative button, and cancel sits on the
            // positive one.
            setNegativeButton(R.string.app_detail_revoke_access_popup_primary_button) {
                disconnectConnection(connection)
            }
            // The cancel callback is empty.
            setPositiveButton(R.string.generic_cancel, {})
            show()
        }
    }

    /**
     * Shows a generic error message popup.
     */
    private fun showGenericError() {
        // The click handler is empty.
        MessageDialogBuilder(requireContext()).apply {
            setMessageResId(R.string.generic_error_message)
            setOnClick {}
            createAndShow()
        }
    }

    /**
     * ViewType for the RecyclerView.
     */
    @com.squareup.moshi.JsonClass(generateAdapter = false)
    @Keep
    private enum class AppDetailFragmentViewType(override val value: Int) : ItemViewType {
        /**
         * These values are the integers RecyclerView passes back to onCreateViewHolder. Each must
         * be unique and non-zero, because getItemViewType falls back to 0, which fromValue cannot
         * map, and the adapter then throws.
         */
        AppHeader(1),
        SectionTitle(2),
        DataTypeRow(3),
        UnitHeader(4),
        DataAccessCount(5),
        FooterTextButton(6),
        PrimaryButton(7),
        SimpleTextDisplay(8);

        companion object {
            /**
             * Built once from all entries. With duplicate values toMap would keep the later entry.
             */
            private val valueMap = values().map { it.value to it }.toMap()

            /**
             * Returns null for an unknown value, such as the 0 fallback.
             */
            @Suppress("MemberVisibilityCanBePrivate")
            fun fromValue(input: Int) = valueMap[input]
        }
    }

    /**
     * Each row the recyclerview can display has a specific subclass for data storage.
     * Each subclass sets its viewtype so that the recyclerview can use the appropriate view
     * holder.
     */
    private sealed class AppDetailFragmentRowIdentifier : RowItem<AppDetailFragmentViewType> {

        /**
         * The app title and current status (e.g. connected or disconnected)
         */
        data class ConnectedAppHeader(
            val currentAppIcon: Drawable?,
            val fallbackAppIcon: Bitmap?,
            val appName: String?,
            val appStatus: String?
        ) : AppDetailFragmentRowIdentifier() {
            /**
             * Each row type is tied to exactly one view type; the adapter's onCreateViewHolder
             * turns that view type into the matching holder.
             */
            override val viewType = AppDetailFragmentViewType.AppHeader
        }

        /**
         * An app section title.
         * (e.g. App Details, Recent Activity)
         */
        data class SectionTitle(val textId: Int) : AppDetailFragmentRowIdentifier() {
            override val viewType = AppDetailFragmentViewType.SectionTitle
        }

        /**
         * A row used to display a data type that is shared with the app.
         * @param iconResId The resource id used to display the data type icon
         * @param text The text to display next to the icon.
         * @param isBottomOfUnit Whether or not this row is the bottom-most row in the unit.
         */
        data class DataTypeRow(val iconResId: Int, val text: String, val isBottomOfUnit: Boolean) :
            AppDetailFragmentRowIdentifier() {
            override val viewType = AppDetailFragmentViewType.DataTypeRow
        }

        /**
         * The header for a single unit.
         * @param text The text to display for the header
         */
        data class UnitHeader(val text: String) : AppDetailFragmentRowIdentifier() {
            /**
             * The view type shown by UnitHeaderViewHolder.
             */
            override val viewType = AppDetailFragmentViewType.UnitHeader
        }

        /**
         * A row used to display the number of records an app accessed on a single day.
         */
        data class DataAccessCount(
            val topText: String,
            val bottomText: String,
            val rounding: Rounding,
            val date: org.threeten.bp.LocalDate
        ) : AppDetailFragmentRowIdentifier() {
            /**
             * The date is kept so a tap can build the access detail directions.
             */
            override val viewType = AppDetailFragmentViewType.DataAccessCount
        }

        /**
         * A footer button shown under the Recent Activity section which, when tapped, reveals a
         * detail view with the complete activity history for the connected app.
         */
        object FooterButtonRow : AppDetailFragmentRowIdentifier() {
            /**
             * A single object, since the row carries no data.
             */
            override val viewType = AppDetailFragmentViewType.FooterTextButton
        }

        /**
         * A button used to disconnect/revoke a connection from the app and user.
         */
        data class RevokeAccessButton(val conn: Connection, val appName: String) :
            AppDetailFragmentRowIdentifier() {
            /**
             * Holds the connection that a confirmed revoke passes to closeConnection.
             */
            override val viewType = AppDetailFragmentViewType.PrimaryButton
        }

        /**
         * Shown when the app connection has been revoked and prompts the user to reconnect.
         */
        data class ReconnectPrompt(val appName: String) : AppDetailFragmentRowIdentifier() {
            /**
             * Shown instead of the revoke button when the connection is of type Revoked.
             */
            override val viewType = AppDetailFragmentViewType.SimpleTextDisplay
        }
    }

    /**
     * Binds the typed rows to view holders and reports taps on the access count, footer and revoke
     * rows through onRowPressListener.
     */
    private class RowAdapter(
        private val context: Context,
        private val onRowPressListener: (row: AppDetailFragmentRowIdentifier) -> Unit
    ) :
        BaseRecyclerAdapter<AppDetailFragmentViewType, AppDetailFragmentRowIdentifier>() {

        override fun getItemCount() = rows.size

        override fun getItemViewType(position: Int): Int {
            // The row list is read through getOrNull, so an out-of-range position maps to 0 rather
            // than throwing here.
            return rows.getOrNull(position)?.viewType?.value
                ?: 0 // Invalid view type. Should never happen.
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position with no row binds nothing.
            val item = rows.getOrNull(position) ?: return
            // Each cast relies on onCreateViewHolder having made the holder that matches the row's
            // view type; a mismatch throws a ClassCastException.
            when (item) {
                is AppDetailFragmentRowIdentifier.ConnectedAppHeader -> (holder as AppIconViewHolder).apply {
                    appNameTextView.text = item.appName
                    // The device drawable wins. Without it the fallback bitmap is set, and that
                    // bitmap may itself be null.
                    item.currentAppIcon?.let {
                        iconImageView.setImageDrawable(item.currentAppIcon)
                    } ?: run {
                        iconImageView.setImageBitmap(item.fallbackAppIcon)
                    }
                    appStatusTextView.text = item.appStatus
                }
                is AppDetailFragmentRowIdentifier.SectionTitle -> (holder as AppSectionTitleViewHolder).apply {
                    textView.setText(item.textId)
                }
                is AppDetailFragmentRowIdentifier.DataTypeRow -> (holder as ConsentDataTypeViewHolder).apply {
                    imageView.setImageResource(item.iconResId)
                    textView.text = item.text
                    // The last data type row gets rounded bottom corners and no border. Every
                    // other row is square and keeps its border as a divider.
                    if (item.isBottomOfUnit) {
                        setRounding(RoundedCornersViewHolder.Rounding.Bottom)
                        setBottomBorderVisible(false)
                    } else {
                        setRounding(RoundedCornersViewHolder.Rounding.None)
                        setBottomBorderVisible(true)
                    }
                }
                is AppDetailFragmentRowIdentifier.UnitHeader -> (holder as UnitHeaderViewHolder).apply {
                    textView.text = item.text
                }
                is AppDetailFragmentRowIdentifier.DataAccessCount -> (holder as DataAccessCountViewHolder).apply {
                    topTextView.text = item.topText
                    bottomTextView.text = item.bottomText
                    setRounding(item.rounding)
                    // Rows with a bottom edge below them (Bottom, All) hide the border; Top and
                    // None rows keep it as a divider.
                    when (item.rounding) {
                        Rounding.None, Rounding.Top -> setBottomBorderVisible(true)
                        Rounding.Bottom, Rounding.All -> setBottomBorderVisible(false)
                    }

                    // Set on every bind, replacing the listener of a reused holder, so a tap
                    // always reports the row now bound.
                    itemView.setOnClickListener {
                        onRowPressListener(item)
                    }
                }
                is AppDetailFragmentRowIdentifier.FooterButtonRow -> (holder as FooterTextViewHolder).apply {
                    textView.setText(R.string.app_detail_see_all_activity)
                    itemView.setOnClickListener {
                        onRowPressListener(item)
                    }
                }
                is AppDetailFragmentRowIdentifier.RevokeAccessButton -> (holder as GenericPrimaryButtonViewHolder).apply {
                    button.setText(R.string.app_detail_revoke_access_button_title)
                    // The listener is on the button itself, not on the whole row.
                    button.setOnClickListener { onRowPressListener(item) }
                }
                is AppDetailFragmentRowIdentifier.ReconnectPrompt -> (holder as DisplayTextViewHolder).apply {
                    textView.text = context.getString(R.string.app_detail_reconnect_app_text, item.appName)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A value with no enum entry, such as 0, throws here.
            val appDetailFragmentViewType = AppDetailFragmentViewType.fromValue(viewType)
                ?: throw IllegalArgumentException("Unrecognized view type")

            val layoutInflater = LayoutInflater.from(parent.context)
            return when (appDetailFragmentViewType) {
                AppDetailFragmentViewType.AppHeader -> AppIconViewHolder(
                    layoutInflater,
                    parent
                )
                AppDetailFragmentViewType.SectionTitle -> AppSectionTitleViewHolder(
                    layoutInflater,
                    parent
                )
                AppDetailFragmentViewType.DataTypeRow -> ConsentDataTypeViewHolder(
                    layoutInflater,
                    parent
                )
                AppDetailFragmentViewType.UnitHeader -> UnitHeaderViewHolder(layoutInflater, parent)
                AppDetailFragmentViewType.DataAccessCount -> DataAccessCountViewHolder(
                    layoutInflater,
                    parent
                )
                AppDetailFragmentViewType.FooterTextButton -> FooterTextViewHolder(
                    layoutInflater,
                    parent
                )
                AppDetailFragmentViewType.PrimaryButton -> GenericPrimaryButtonViewHolder(
                    layoutInflater,
                    parent
                )
                AppDetailFragmentViewType.SimpleTextDisplay -> DisplayTextViewHolder(layoutInflater, parent)
            }
        }
    }

    companion object {
        /**
         * Converts an [AppDetailInfo] into the list of rows that the RecyclerView displays.
         * The work is done on a background dispatcher.
         *
         * @param appDetailInfo The backing data to use to generate each row.
         * @return The row objects that the RecyclerView will use for display.
         */
        private suspend fun createRecyclerViewData(
            appDetailInfo: AppDetailInfo,
            context: Context
        ): List<AppDetailFragmentRowIdentifier> =
            withContext(Dispatchers.Default) {
                // Rows are added in display order: the app header, the details title, the unit
                // header, the sorted data types, then the optional recent activity section, and
                // finally the revoke or reconnect row.
                val rows = mutableListOf<AppDetailFragmentRowIdentifier>()

                // Becomes the status line under the app name in the header.
                val currentConnectionName = appDetailInfo.connectionType.getSummary(context)

                // Get either the app name on the device OR, in the case that the app has
                // been uninstalled, get the app name from the CAI custom data.
                val appName = AppInfoKt.getAppName(context, appDetailInfo.appId)
                    ?: appDetailInfo.clientApplicationInterfaceElements?.name

                val appHeaderRow = AppDetailFragmentRowIdentifier.ConnectedAppHeader(
                    AppInfoKt.getAppIcon(context, appDetailInfo.appId),
                    appDetailInfo.clientApplicationInterfaceElements?.icon, appName, currentConnectionName
                )

                rows.add(appHeaderRow)

                val appDetailsTitleRow = AppDetailFragmentRowIdentifier.SectionTitle(R.string.app_detail_app_details)
                rows.add(appDetailsTitleRow)

                // The two connection types pick different header texts for the same list of data
                // types.
                val consentedTypesHeaderStringId = when (appDetailInfo.connectionType) {
                    is ConnectionType.Existing -> {
                        R.string.app_detail_shared_record_types
                    }
                    is ConnectionType.Revoked -> {
                        R.string.app_detail_revoked_shared_record_types
                    }
                }
                // A single unit header precedes the shared data type rows.
                rows.add(
                    AppDetailFragmentRowIdentifier.UnitHeader(
                        context.getString(consentedTypesHeaderStringId)
                    )
                )

                // Add a DataTypeRow for each DataType, sorted by its text.
                appDetailInfo.scopes.map { it.dataType }.let { dataTypes ->
                    dataTypes.map {
                        // Each scope's data type supplies the icon and title used for its row.
                        val dataViewType = DataTypeViewType.fromDataType(it)
                        val dataViewTitle = context.getString(dataViewType.titleResId)
                        val formattedDescription = context.getString(
                            R.string.standard_mode_data_type_scope_all,
                            dataViewTitle
                        )
                        AppDetailFragmentRowIdentifier.DataTypeRow(
                            dataViewType.iconResId,
                            formattedDescription,
                            isBottomOfUnit = false
                        )
                    }.sortedBy { it.text }.let { sorted ->
                        sorted.mapIndexed { index, row -> row.copy(isBottomOfUnit = index == sorted.lastIndex) }
                    }.also { allDataTypes ->
                        rows.addAll(allDataTypes)
                    }
                }

                /**
                 * Build and return a list of [AppDetailFragmentRowIdentifier.DataAccessCount] for display.
                 * Events whose date cannot be formatted are skipped.
                 */
                fun buildAccessRows(accessList: List<DataAccessEvent>): List<AppDetailFragmentRowIdentifier.DataAccessCount> {
                    // mapNotNull drops any event whose date fails to format, so the result may be
                    // shorter than accessList.
                    val formattedEvents = accessList.mapNotNull {
                        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
                        val formattedDate = try {
                            dateFormat.format(it.date.toDate())
                        } catch (e: Throwable) {
                            Timber.e(e)
                            return@mapNotNull null
                        }
                        // Exactly 1 uses the singular string. Any other count, including 0, uses
                        // the plural string with the number filled in.
                        val numRecordsString = when (val numRecords = it.numRecords) {
                            1 -> context.getString(R.string.app_detail_number_records_accessed_singular)
                            else -> context.getString(
                                R.string.app_detail_number_records_accessed_plural,
                                numRecords.toString()
                            )
                        }
                        Triple(it, formattedDate, numRecordsString)
                    }

                    return formattedEvents.map {
                        // One event gets All. With three events the rounding runs Top, None,
                        // Bottom, so the group reads as one rounded block.
                        val rounding = when {
                            formattedEvents.size == 1 -> Rounding.All
                            it == formattedEvents.first() -> Rounding.Top
                            it == formattedEvents.last() -> Rounding.Bottom
                            else -> Rounding.None
                        }

                        // Destructures the Triple built above: the event, its formatted date and
                        // the record count text.
                        val (accessEvent, top, bottom) = it
                        AppDetailFragmentRowIdentifier.DataAccessCount(top, bottom, rounding, accessEvent.date)
                    }
                }

                // If there is at least one access event, the recent activity section is shown,
                // followed by the button to see all app access events.
                if (appDetailInfo.dataAccessEvents.isNotEmpty()) {
                    (AppDetailFragmentRowIdentifier.SectionTitle(R.string.app_detail_recent_activity)).let {
                        // The section title is added only when at least one event exists.
                        rows.add(it)
                    }

                    // If every event fails to format, the title and footer are still added, with
                    // no access rows between them.
                    rows.addAll(buildAccessRows(appDetailInfo.dataAccessEvents))
                    rows.add(AppDetailFragmentRowIdentifier.FooterButtonRow)
                }

                // With no app name, neither the revoke button nor the reconnect prompt is added.
                appName?.let { name ->
                    when (val connectionType = appDetailInfo.connectionType) {
                        is ConnectionType.Existing -> {
                            // Only an existing connection carries a connection that can be
                            // revoked.
                            rows.add(AppDetailFragmentRowIdentifier.RevokeAccessButton(connectionType.conn, name))
                        }
                        is ConnectionType.Revoked -> {
                            rows.add(AppDetailFragmentRowIdentifier.ReconnectPrompt(name))
                        }
                    }
                }

                // Returned from the Default dispatcher to the caller's context.
                rows
            }
    }
}
