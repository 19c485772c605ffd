package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * A label followed by a caret, for rows that open another screen.
 */
class CaretTextViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.caret_text_list_item, parent, false)) {
    val label: TextView = itemView.findViewById(R.id.label_text_view)
}
