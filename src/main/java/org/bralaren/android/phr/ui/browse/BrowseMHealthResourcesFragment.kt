/*
 * Browse screen over an mHealth query handed in by the destination: the current user's records
 * that match the query, newest first, grouped under date/provider titles, each showing its reading
 * (decrypted through the mHealth data source). A tapped record opens the destination's own detail
 * screen.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodGlucoseDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodPressureDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthHeartRateDataPoint
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.DateProviderTitleViewHolder
import org.bralaren.android.phr.ui.SingleResourceSummaryViewHolder

/**
 * Subclasses supply only the query and the route for each record; this class loads, groups and
 * binds the rows itself. Each onCreateView starts a fresh load.
 */
abstract class BrowseMHealthResourcesFragment : Fragment() {

    /**
     * Read once per load, inside loadRows on the IO dispatcher.
     */
    abstract val dataQuery: BrowseMHealthDataQuery

    abstract fun directions(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections

    /**
     * A flat list for the adapter: each Title row comes before the Record rows of its (date,
     * provider) group.
     */
    private sealed class Row {
        data class Title(val date: String, val provider: String) : Row()
        data class Record(val record: EncryptedMHealthRecord, val title: String, val value: String, val unit: String, val time: String) : Row()
    }

    /**
     * The adapter is created with the fragment, not the view, so its rows stay in place across a
     * view recreation until the next load replaces them.
     */
    private val adapter = RowAdapter { record ->
        try {
            findNavController().navigate(directions(record.identifier, record.userId))
        } catch (ex: IllegalArgumentException) {
            // The action is not valid from the current destination; ignore it.
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.browse_resources_by_data_type_fragment, container, false)
        val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
        // The search view is hidden because the handed-in query is the only filter on this screen.
        view.findViewById<View>(R.id.search_view).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BrowseMHealthResourcesFragment.adapter
        }
        progressBar.visibility = View.VISIBLE
        // Only the application context goes into the IO work, so the background load keeps no
        // reference to the activity.
        val context = requireContext().applicationContext
        // The view's lifecycle scope cancels the load if the view is destroyed, so the rows are
        // never assigned to a dead view.
        viewLifecycleOwner.lifecycleScope.launch {
            // The whole list is replaced at once, which is why the full notifyDataSetChanged
            // follows.
            adapter.rows = withContext(Dispatchers.IO) { loadRows(context) }
            adapter.notifyDataSetChanged()
            progressBar.visibility = View.GONE
        }
        return view
    }

    private suspend fun loadRows(context: Context): List<Row> {
        val locator = ServiceLocatorImpl.instance
        // With no current user the list stays empty; the progress bar is still hidden when the
        // coroutine resumes.
        val user = locator.getUserRepository(context).getCurrentUser() ?: return emptyList()
        val dataSource = locator.getMHealthDataSourceRepository(context)
        val providers = locator.getSmartDataProviderRepository(context)
        // Both formats use the device's default locale, and the date string also serves as the
        // grouping key.
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        // Records are sorted by summaryEpochMillis, falling back to fetchedTime. groupBy then
        // keeps the order in which each key first appears and the order inside each group. For
        // example, A at 10:00, B at 09:00 and A at 08:00 on one day give the groups (day, A) =
        // [10:00, 08:00] and (day, B) = [09:00]. A date can therefore title several groups, one
        // for each provider.
        return dataSource.browseRecords(user.identifier, dataQuery)
            .sortedByDescending { it.summaryEpochMillis ?: it.fetchedTime.time }
            .groupBy { Pair(dateFormat.format(Date(it.summaryEpochMillis ?: it.fetchedTime.time)), it.providerId) }
            .flatMap { (key, records) ->
                val provider = providers.getDataProvider(key.second)?.name ?: ""
                // Each group becomes its Title row followed by one Record row per record; a
                // provider the repository does not know gets an empty name on its title.
                listOf<Row>(Row.Title(key.first, provider)) + records.map { record ->
                    val (value, unit) = reading(dataSource.getOpenMHealthDataPoint(user.identifier, record.identifier))
                    // Each record's data point is fetched in its own call. Blood pressure shows as
                    // systolic/diastolic, for example 120/80, with the systolic unit. The title
                    // comes from the record's data-type string, and the time is the time of day of
                    // the same timestamp used for sorting.
                    Row.Record(
                        record, context.getString(record.mHealthDataType.stringResId), value, unit,
                        timeFormat.format(Date(record.summaryEpochMillis ?: record.fetchedTime.time))
                    )
                }
            }
    }

    /** The reading's value and unit as shown in a row; empty when the record can't be read. */
    private fun reading(dataPoint: OpenMHealthDataPoint?): Pair<String, String> = when (dataPoint) {
        is OpenMHealthBloodPressureDataPoint -> Pair(
            "${dataPoint.body.systolicBloodPressure.value}/${dataPoint.body.diastolicBloodPressure.value}",
            dataPoint.body.systolicBloodPressure.unit
        )
        is OpenMHealthHeartRateDataPoint -> Pair(dataPoint.body.heartRate.value.toString(), dataPoint.body.heartRate.unit)
        is OpenMHealthBloodGlucoseDataPoint -> Pair(
            dataPoint.body.openMHealthBloodGlucoseValue.value.toString(),
            dataPoint.body.openMHealthBloodGlucoseValue.unit.unit
        )
        // A record whose data point cannot be loaded still gets a row, with a blank value and
        // unit.
        null -> Pair("", "")
    }

    /**
     * A two-type adapter. The tap callback receives the record behind the row and the fragment
     * turns it into a route.
     */
    private class RowAdapter(private val onRecordPressed: (EncryptedMHealthRecord) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Setting rows does not notify the view, so the caller must call notifyDataSetChanged
         * afterwards.
         */
        var rows: List<Row> = emptyList()

        override fun getItemCount(): Int = rows.size

        /**
         * 0 stands for a Title row and 1 for a Record row; onCreateViewHolder relies on the same
         * numbers.
         */
        override fun getItemViewType(position: Int): Int = if (rows[position] is Row.Title) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) DateProviderTitleViewHolder(inflater, parent)
            else SingleResourceSummaryViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is Row.Title -> (holder as DateProviderTitleViewHolder).let {
                    it.dateTextView.text = row.date
                    it.providerTextView.text = row.provider
                    // Title rows have no tap action.
                    it.itemView.setOnClickListener(null)
                }
                is Row.Record -> (holder as SingleResourceSummaryViewHolder).let {
                    it.titleTextView.text = row.title
                    it.valueTextView.text = row.value
                    it.unitTextView.text = row.unit
                    it.statusTextView.text = row.time
                    // The lambda captures this bind's row, so a recycled holder always opens the
                    // record it currently shows.
                    it.itemView.setOnClickListener { onRecordPressed(row.record) }
                }
            }
        }
    }
}
