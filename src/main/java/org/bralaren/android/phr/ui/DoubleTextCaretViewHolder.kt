/*
 * Inflates double_text_caret_list_item unattached; the holder keeps its upper and lower text
 * views.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * Two lines of text followed by a caret.
 */
class DoubleTextCaretViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.double_text_caret_list_item, parent, false)) {
    /**
     * The caret has no field, so only the two texts can be set through this holder.
     */
    val topTextView: TextView = itemView.findViewById(R.id.top_text_view)
    val bottomTextView: TextView = itemView.findViewById(R.id.bottom_text_view)
}
