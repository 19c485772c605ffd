/*
 * Inflates sync_summary_top_list_item unattached and keeps its text and icon views; its fields
 * match SyncSummaryViewHolder, and only the layout differs.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * First record summary of a sync, with its record type icon.
 */
class SyncSummaryTopViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.sync_summary_top_list_item, parent, false)) {
    /**
     * Both views are found once, at construction.
     */
    val textView: TextView = itemView.findViewById(R.id.text_view)
    val iconView: ImageView = itemView.findViewById(R.id.icon_view)
}
