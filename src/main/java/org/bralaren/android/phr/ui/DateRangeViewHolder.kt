package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * A label at the start and its value at the end of one row.
 */
class DateRangeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.date_range_list_item, parent, false)) {
    val startTextView: TextView = itemView.findViewById(R.id.start_text_view)
    val endTextView: TextView = itemView.findViewById(R.id.end_text_view)
}
