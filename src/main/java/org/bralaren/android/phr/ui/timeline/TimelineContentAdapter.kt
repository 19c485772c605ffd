/*
 * Flattens the timeline state into one list of rows and shows each as a single line of text.
 * buildItems makes the list: for each provider, its heading row, then its fetch rows and
 * record-day rows merged by date. The ListAdapter compares submitted lists through DIFF. Binding
 * shows the text from titleAt, and a tap passes the bound row to onRowPressed. Dates are formatted
 * with TimelineFragment's shared formatter in the device's time zone.
 */
package org.bralaren.android.phr.ui.timeline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.data.dataprovider.DataProvider
import java.time.ZoneId
import java.util.Date

/**
 * Timeline rows: a provider heading followed by its fetches and record days, newest first. A tap
 * hands the row to onRowPressed.
 */
class TimelineContentAdapter(
    private val context: Context,
    private val onRowPressed: (RowIdentifier) -> Unit,
) : ListAdapter<TimelineContentAdapter.RowIdentifier, TimelineContentAdapter.ViewHolder>(DIFF) {

    sealed class RowIdentifier {
        data class ProviderRow(val record: DataProvider) : RowIdentifier()
        data class ProviderDateRow(val record: TimelineProviderDate) : RowIdentifier()
        data class ProviderDayRow(val record: TimelineProviderDay) : RowIdentifier()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(android.R.id.text1)
    }

    /** The row's title: the provider's name, or the date of a fetch or record day. */
    fun titleAt(position: Int): String {
        // A position outside the current list gives an empty title instead of throwing from
        // getItem.
        if (position !in 0 until itemCount) return ""
        return when (val row = getItem(position)) {
            is RowIdentifier.ProviderRow -> row.record.name
            is RowIdentifier.ProviderDateRow -> format(row.record.date)
            is RowIdentifier.ProviderDayRow -> format(row.record.summaryDate)
        }
    }

    /**
     * The Date is turned into a zoned date-time first, because the shared formatter is applied to
     * a ZonedDateTime rather than to a Date.
     */
    private fun format(date: Date): String =
        TimelineFragment.getOrCreateFormatter(context).format(date.toInstant().atZone(ZoneId.systemDefault()))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = getItem(position)
        holder.text.text = titleAt(position)
        // The listener holds the row from this bind, and rebinding the holder replaces it.
        holder.itemView.setOnClickListener { onRowPressed(row) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<RowIdentifier>() {
            // Identity is full data-class equality, so a row whose record changed counts as a
            // removal plus an insertion. areContentsTheSame is then only reached for rows that are
            // already equal.
            override fun areItemsTheSame(oldItem: RowIdentifier, newItem: RowIdentifier) = oldItem == newItem
            override fun areContentsTheSame(oldItem: RowIdentifier, newItem: RowIdentifier) = oldItem == newItem
        }

        /** Each provider's heading, then its fetches and record days merged newest first. */
        fun buildItems(rows: List<TimelineProviderRecords>): List<RowIdentifier> = rows.flatMap { row ->
            val entries = row.fetches.map { it.date to RowIdentifier.ProviderDateRow(it) } +
                row.days.map { it.summaryDate to RowIdentifier.ProviderDayRow(it) }
            // An example: a fetch on day 3, a record day on day 5 and a fetch on day 1 give the
            // heading, then day 5, fetch 3 and fetch 1. The sort is stable, so when a fetch and a
            // record day share a date, the fetch stays first.
            listOf(RowIdentifier.ProviderRow(row.provider)) + entries.sortedByDescending { it.first }.map { it.second }
        }
    }
}
