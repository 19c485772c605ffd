/*
 * Detail screen of one mHealth record: its reading, source provider and date, read from the
 * record and its decrypted Open mHealth data point, and a last row that opens the data point's
 * Open mHealth JSON through the destination's own route. The record id comes from the "primary"
 * argument, the user from the destination (getSecondaryIdentifier).
 */
package org.bralaren.android.phr.ui.resource

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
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
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodGlucoseDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodPressureDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthHeartRateDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthUIResourceManager
import org.bralaren.android.phr.data.user.User

/**
 * Subclasses supply the user and the route to the JSON screen. The record id is read from the
 * arguments each time the view is created, and the rows are loaded off the main thread before the
 * list is filled.
 */
abstract class MHealthResourceDetailFragment : Fragment() {

    /**
     * Passed with the record id to getOpenMHealthDataPoint to fetch the data point.
     */
    abstract fun getSecondaryIdentifier(): Identifier<User>

    /**
     * Receives the JSON text held by the source row; called only when that row is tapped.
     */
    abstract fun toNavDirections(json: String): NavDirections

    /** A label/value row, or (json set) the row that opens the source JSON. */
    private data class Row(val title: String, val subtitle: String, val json: String? = null)

    /**
     * Created with the fragment rather than the view, so the same adapter and its rows are
     * reattached when the view is recreated.
     */
    private val adapter = RowAdapter { json ->
        try {
            // navigate throws IllegalArgumentException when the action cannot be taken from the
            // current destination, for example on a second tap after the first has already left
            // this screen.
            findNavController().navigate(toNavDirections(json))
        } catch (ex: IllegalArgumentException) {
            // The action is not valid from the current destination; ignore it.
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.resource_detail_fragment, container, false)
        val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MHealthResourceDetailFragment.adapter
        }
        // Stays visible until the coroutine below has set the rows.
        progressBar.visibility = View.VISIBLE
        // A missing "primary" argument throws here, before anything loads, and view creation
        // fails.
        val recordId = Identifier.parse<EncryptedFHIRRRecord>(
            requireArguments().getString("primary") ?: throw IllegalArgumentException("Required argument \"primary\" is missing")
        )
        val userId = getSecondaryIdentifier()
        // The application context is used, so the background load keeps no reference to the
        // activity.
        val context = requireContext().applicationContext
        // Tied to the view's lifecycle: if the view is destroyed first, the load is cancelled and
        // the adapter is left untouched.
        viewLifecycleOwner.lifecycleScope.launch {
            // The rows are built on the IO dispatcher and then assigned on the main thread, where
            // the adapter is notified.
            adapter.rows = withContext(Dispatchers.IO) { loadRows(context, recordId, userId) }
            // The whole list is replaced at once, so every row is redrawn.
            adapter.notifyDataSetChanged()
            progressBar.visibility = View.GONE
        }
        return view
    }

    private suspend fun loadRows(context: Context, recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): List<Row> {
        val locator = ServiceLocatorImpl.instance
        val dataSource = locator.getMHealthDataSourceRepository(context)
        // A missing record or data point gives no rows: the list stays empty and the progress bar
        // is still hidden.
        val record = dataSource.getRecord(recordId) ?: return emptyList()
        val dataPoint = dataSource.getOpenMHealthDataPoint(userId, recordId) ?: return emptyList()
        // The when has no else branch, so the compiler holds these three cases to cover the data
        // point's type; for example, systolic 120 and diastolic 80 read as "120/80" followed by
        // the systolic unit alone.
        val reading = when (dataPoint) {
            is OpenMHealthBloodPressureDataPoint -> dataPoint.body.let {
                "${it.systolicBloodPressure.value}/${it.diastolicBloodPressure.value} ${it.systolicBloodPressure.unit}"
            }
            is OpenMHealthHeartRateDataPoint -> "${dataPoint.body.heartRate.value} ${dataPoint.body.heartRate.unit}"
            is OpenMHealthBloodGlucoseDataPoint -> dataPoint.body.openMHealthBloodGlucoseValue.let { "${it.value} ${it.unit.unit}" }
        }
        // When the provider is unknown, the source row is left blank rather than failing.
        val provider = locator.getSmartDataProviderRepository(context).getDataProvider(record.providerId)?.name ?: ""
        // Medium date and short time in the device's locale; the summary time is used when set,
        // and the fetch time is the fallback when it is null.
        val date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
            .format(Date(record.summaryEpochMillis ?: record.fetchedTime.time))
        // The list order is the on-screen order, with the JSON row last; that row's empty subtitle
        // never shows, because its layout binds only the title.
        return listOf(
            Row(context.getString(dataPoint.dataType.stringResId), reading),
            Row(context.getString(R.string.mhealth_source), provider),
            Row(context.getString(R.string.mhealth_date), date),
            Row(context.getString(R.string.mhealth_source_data_text), "", OpenMHealthUIResourceManager().toJson(dataPoint, true)),
        )
    }

    /**
     * Uses two view types: 0 for label/value rows and 1 for the row that carries JSON.
     */
    private class RowAdapter(private val onSourcePressed: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var rows: List<Row> = emptyList()

        override fun getItemCount(): Int = rows.size

        /**
         * Chosen per row from whether json is set, so the source row gets the details layout.
         */
        override fun getItemViewType(position: Int): Int = if (rows[position].json == null) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0) R.layout.resource_detail_list_item else R.layout.view_details_row
            // An anonymous holder; the views are looked up on each bind instead of being kept in
            // the holder.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val json = row.json
            if (json == null) {
                holder.itemView.findViewById<TextView>(R.id.title_text_view).text = row.title
                holder.itemView.findViewById<TextView>(R.id.subtitle_text_view).text = row.subtitle
                // Clears any listener left from a recycled source row, so plain rows are not
                // clickable.
                holder.itemView.setOnClickListener(null)
            } else {
                holder.itemView.findViewById<TextView>(R.id.view_details_text).text = row.title
                // Captures this row's JSON, so a tap hands the callback the text loaded for this
                // record.
                holder.itemView.setOnClickListener { onSourcePressed(json) }
            }
        }
    }
}
