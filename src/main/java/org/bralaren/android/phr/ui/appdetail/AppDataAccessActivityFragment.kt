/*
 * Builds and shows one app's data-access activity: a header row with the app's icon, name and
 * connection status, a section title, then one row per access event with its date and record
 * count. onCreateView reads the navigation arguments, sets up the RecyclerView, asks the view
 * model to load the app and observes its detail data. Each update cancels any unfinished row
 * build, then createRowData builds the rows on a background dispatcher and RowAdapter receives
 * them. The enum's int values link each row's viewType to the view holder created for it. Tapping
 * an access-count row opens a summary for that day.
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
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import org.bralaren.android.phr.R
import org.bralaren.android.phr.appauthorization.AppDetailInfo
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.AppIconViewHolder
import org.bralaren.android.phr.ui.AppSectionTitleViewHolder
import org.bralaren.android.phr.ui.DataAccessCountViewHolder
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.ui.appdetail.AppDataAccessActivityFragment.AppDataAccessActivityFragmentRowIdentifier.ConnectedAppHeader
import org.bralaren.android.phr.ui.appdetail.AppDataAccessActivityFragment.AppDataAccessActivityFragmentRowIdentifier.DataAccessCount
import org.bralaren.android.phr.ui.appdetail.AppDataAccessActivityFragment.AppDataAccessActivityFragmentRowIdentifier.SectionTitle
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.AppInfoKt
import org.bralaren.android.phr.util.toDate
import org.bralaren.android.phr.ui.util.ViewModelFactories

class AppDataAccessActivityFragment : Fragment() {

    /**
     * Parsed from the navigation arguments in onCreateView and read again when a tapped row builds
     * its navigation directions.
     */
    private lateinit var userId: Identifier<User>
    private lateinit var appId: String

    /**
     * Scoped to this fragment and built by ViewModelFactories.create(this), so it lives as long as
     * the fragment does, not just its view.
     */
    private val viewModel by viewModels<AppDetailViewModel> { ViewModelFactories.create(this) }

    private lateinit var recyclerView: RecyclerView
    /**
     * Nullable because updateUI uses a safe call on it; rows that arrive while it is null are
     * dropped.
     */
    private var adapter: RowAdapter? = null
    /**
     * Holds the latest row-building coroutine, so a newer update can cancel an older one that is
     * still running.
     */
    private var rowJob: Job? = null
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.app_detail_fragment, container, false)
        recyclerView = layout.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        val progress = layout.findViewById<ProgressBar>(R.id.progress_bar)

        val args: AppDataAccessActivityFragmentArgs by navArgs()
        // Turns the string argument into a typed Identifier; navigation later turns it back into a
        // string with toString().
        userId = Identifier.parse(args.userId)
        appId = args.appId

        // Runs before observing so the adapter already exists when the first detail data arrives.
        setupRecyclerView()

        viewModel.load(appId)
        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed
        // even if the fragment itself survives.
        viewModel.getDetailData().observe(viewLifecycleOwner, Observer {
            updateUI(it)
        })

        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupRecyclerView() {
        val rowAdapter = RowAdapter(requireContext()) {
            onRowPressListener(it)
        }
        recyclerView.apply {
            // Declares that changes to the adapter's content do not change the RecyclerView's own
            // size, so it need not re-measure itself for them.
            setHasFixedSize(true)
            layoutManager = this@AppDataAccessActivityFragment.viewManager
            adapter = rowAdapter
        }
        // Stored so updateUI can hand new rows to the same adapter the RecyclerView is using.
        this.adapter = rowAdapter
    }

    private fun onRowPressListener(row: AppDataAccessActivityFragmentRowIdentifier) {
        // Only access-count rows navigate. Header and section-title rows never get a click
        // listener, so the else branch is just there to complete the when.
        when (row) {
            is DataAccessCount -> {
                // The day is passed as an epoch-day count, for example 1970-01-03 becomes 2,
                // together with the user and app identifiers.
                val directions =
                    DataQueryActivityDirections.toBatchSummaryDest(
                        userId.toString(),
                        row.date.toEpochDay(),
                        appId
                    )
                findNavController().navigate(
                    directions,
                    defaultNavOptions
                )
            }
            else -> {}
        }
    }

    private fun updateUI(appDetailInfo: AppDetailInfo) {
        // Cancelling first means rows built from an older AppDetailInfo cannot replace rows from a
        // newer one. After cancellation, the old job's withContext throws as it resumes, so its
        // setRowData call is skipped.
        rowJob?.cancel()
        // The launch runs on Main so setRowData touches the adapter on the UI thread. The heavy
        // work happens inside createRowData, which switches to Default itself.
        rowJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val rows = createRowData(appDetailInfo, requireContext())
            adapter?.setRowData(rows)
        }
    }

    /**
     * Each row type fixes its viewType. The adapter reads that value to pick and create the
     * matching view holder.
     */
    sealed class AppDataAccessActivityFragmentRowIdentifier : RowItem<AppDataAccessActivityFragmentViewType> {
        /**
         * appIcon is used when present. Otherwise fallbackIcon is shown, and it may also be null.
         */
        data class ConnectedAppHeader(
            val appIcon: Drawable?,
            val fallbackIcon: Bitmap?,
            val appName: String?,
            val appStatus: String?
        ) : AppDataAccessActivityFragmentRowIdentifier() {
            override val viewType: AppDataAccessActivityFragmentViewType =
                AppDataAccessActivityFragmentViewType.AppHeader
        }

        /**
         * textId is a string resource id, resolved with setText when the row is bound.
         */
        data class SectionTitle(
            val textId: Int
        ) :
            AppDataAccessActivityFragmentRowIdentifier() {
            override val viewType: AppDataAccessActivityFragmentViewType =
                AppDataAccessActivityFragmentViewType.SectionTitle
        }

        /**
         * isBottomOfUnit controls corner rounding and the bottom border. date is the day that a
         * tap on this row navigates to.
         */
        data class DataAccessCount(
            val topText: String,
            val bottomText: String,
            val isBottomOfUnit: Boolean,
            val date: org.threeten.bp.LocalDate
        ) : AppDataAccessActivityFragmentRowIdentifier() {
            override val viewType: AppDataAccessActivityFragmentViewType =
                AppDataAccessActivityFragmentViewType.DataAccessCount
        }
    }

    private class RowAdapter(
        context: Context,
        private val onRowPressListener: (AppDataAccessActivityFragmentRowIdentifier) -> Unit
    ) :
        BaseRecyclerAdapter<AppDataAccessActivityFragmentViewType, AppDataAccessActivityFragmentRowIdentifier>() {
        override fun getItemCount(): Int = rows.size
        /**
         * Any position out of range reports 0. No enum entry has that value, so onCreateViewHolder
         * would throw for it.
         */
        override fun getItemViewType(position: Int): Int =
            rows.getOrNull(position)?.viewType?.value ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions outside rows leave the holder unbound instead of throwing.
            val row = rows.getOrNull(position) ?: return
            when (row) {
                is ConnectedAppHeader -> {
                    (holder as AppIconViewHolder).apply {
                        appNameTextView.text = row.appName
                        // setImageDrawable returns Unit, so the let result is never null. The
                        // fallback bitmap is used only when appIcon itself is null.
                        row.appIcon?.let {
                            iconImageView.setImageDrawable(row.appIcon)
                        } ?: iconImageView.setImageBitmap(row.fallbackIcon)
                        appStatusTextView.text = row.appStatus
                    }
                }
                is SectionTitle -> {
                    (holder as AppSectionTitleViewHolder).textView.setText(row.textId)
                }
                is DataAccessCount -> {
                    (holder as DataAccessCountViewHolder).apply {
                        topTextView.text = row.topText
                        bottomTextView.text = row.bottomText
                        // The last row of a unit gets rounded bottom corners instead of a border
                        setBottomBorderVisible(
                            if (row.isBottomOfUnit) {
                                // A row with isBottomOfUnit set gets rounded bottom corners and no
                                // border; every other row gets no rounding and a border. Both
                                // branches run on every bind, because recycled holders keep their
                                // previous state.
                                setRounding(RoundedCornersViewHolder.Rounding.Bottom)
                                false
                            } else {
                                setRounding(RoundedCornersViewHolder.Rounding.None)
                                true
                            }
                        )
                        // Set on each bind, replacing the old listener, so a recycled holder
                        // reports the row it currently shows.
                        itemView.setOnClickListener { onRowPressListener(row) }
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // fromValue returns null for any int not defined in the enum, such as 0.
            val type = AppDataAccessActivityFragmentViewType.fromValue(viewType)
            if (type == null) {
                throw IllegalArgumentException("Unrecognized view type")
            } else {
                val inflater = LayoutInflater.from(parent.context)
                // The when covers all three entries, so no else branch is needed. Each holder type
                // here must match the cast used for that row in onBindViewHolder.
                return when (type) {
                    AppDataAccessActivityFragmentViewType.AppHeader -> AppIconViewHolder(inflater, parent)
                    AppDataAccessActivityFragmentViewType.SectionTitle -> AppSectionTitleViewHolder(inflater, parent)
                    AppDataAccessActivityFragmentViewType.DataAccessCount -> DataAccessCountViewHolder(inflater, parent)
                }
            }
        }
    }

    @Keep
    @com.squareup.moshi.JsonClass(generateAdapter = false)
    enum class AppDataAccessActivityFragmentViewType(override val value: Int) : ItemViewType {
        /**
         * These ints are the RecyclerView view types and must stay distinct. associateBy keeps
         * only the last entry for a duplicate value, which would hide the earlier one.
         */
        AppHeader(1),
        SectionTitle(2),
        DataAccessCount(3);

        companion object {
            private val valueMap = values().associateBy(AppDataAccessActivityFragmentViewType::value)
            fun fromValue(type: Int) = valueMap[type]
        }
    }

    companion object {
        /**
         * Runs on Dispatchers.Default. The caller gets the complete list in order: header, section
         * title, then one row per event that could be formatted.
         */
        suspend fun createRowData(
            appDetailInfo: AppDetailInfo,
            context: Context
        ): List<AppDataAccessActivityFragmentRowIdentifier> = withContext(Dispatchers.Default) {
            val allRows = mutableListOf<AppDataAccessActivityFragmentRowIdentifier>()

            // First row should be info about the app connection, like the app icon, app name, status etc.
            val appInfo = appDetailInfo.connectionType.getSummary(context)
            val appIcon = AppInfoKt.getAppIcon(context, appDetailInfo.appId)
            val fallbackIcon = appDetailInfo.clientApplicationInterfaceElements?.icon
            // The name from AppInfoKt is preferred. When it is null, the name from the client
            // interface elements is used, which can also be null.
            val appName = AppInfoKt.getAppName(context, appDetailInfo.appId) ?: appDetailInfo.clientApplicationInterfaceElements?.name
            allRows.add(ConnectedAppHeader(appIcon, fallbackIcon, appName, appInfo))

            // Next, list the data accesses.
            allRows.add(SectionTitle(R.string.generic_activity))
            // mapNotNull drops any event whose date fails to format; the error is logged with
            // Timber and the event is skipped.
            allRows.addAll(
                appDetailInfo.dataAccessEvents.mapNotNull { dataAccessEvent ->
                    val dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM)
                    val dayFormatted = try {
                        dateFormat.format(dataAccessEvent.date.toDate())
                    } catch (e: Throwable) {
                        Timber.e(e)
                        return@mapNotNull null
                    }
                    // Exactly 1 uses the singular string. Every other count, including 0, uses the
                    // plural string with the number filled in, for example "5".
                    val numberRecordsCopy = when (val num = dataAccessEvent.numRecords) {
                        1 -> context.getString(R.string.app_detail_number_records_accessed_singular)
                        else -> {
                            context.getString(
                                R.string.app_detail_number_records_accessed_plural,
                                num.toString())
                        }
                    }

                    DataAccessCount(
                        topText = dayFormatted,
                        bottomText = numberRecordsCopy,
                        isBottomOfUnit = dataAccessEvent == appDetailInfo.dataAccessEvents.last(),
                        date = dataAccessEvent.date
                    )
                }
            )
            return@withContext allRows
        }
    }
}
