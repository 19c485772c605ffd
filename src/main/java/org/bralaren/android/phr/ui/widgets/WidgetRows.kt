package org.bralaren.android.phr.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import java.text.DateFormat

/** A widget cell of the grid, one per filter type. */
sealed class WidgetRowIdentifier {
    /** What a press hands on: the widget's data for its detail page. */
    abstract fun key(): Any

    data class RowA(val filter: TypeAFilter) : WidgetRowIdentifier() {
        override fun key(): Any = DataWidget(filter.counts.map { DataWidget.Value(it.first.titleResId, it.second) })
    }

    data class RowB(val filter: TypeBFilter) : WidgetRowIdentifier() {
        override fun key(): Any = ListWidget(filter.days.map { ListWidget.Item(it.first, it.second) })
    }
}

/** Shows each widget cell as a title and its summary; a press goes to onRowPressed. */
class WidgetRowAdapter(
    private val context: Context,
    private val onRowPressed: (WidgetRowIdentifier) -> Unit,
) : RecyclerView.Adapter<WidgetRowAdapter.ViewHolder>() {

    private var rows: List<WidgetRowIdentifier> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val summary: TextView = view.findViewById(android.R.id.text2)
    }

    /** Copies the rows, so later changes of the caller's list show only when submitted again. */
    fun submitList(rows: List<WidgetRowIdentifier>) {
        this.rows = rows.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        when (row) {
            is WidgetRowIdentifier.RowA -> {
                holder.title.text = context.getString(R.string.all_medical_records)
                holder.summary.text = row.filter.counts.sumOf { it.second }.toString()
            }
            is WidgetRowIdentifier.RowB -> {
                holder.title.text = context.getString(R.string.records)
                holder.summary.text = row.filter.days.firstOrNull()
                    ?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it.first) } ?: ""
            }
        }
        holder.itemView.setOnClickListener { onRowPressed(row) }
    }
}

/** Leaves half the spacing on every side of each cell, so neighbouring cells are spacing apart. */
class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
