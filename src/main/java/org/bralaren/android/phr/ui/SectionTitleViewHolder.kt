/*
 * Inflates section_title_view_list_item unattached, for RecyclerView to add, and keeps its text
 * view.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * The title of a list section.
 */
class SectionTitleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.section_title_view_list_item, parent, false)) {
    /**
     * Looked up once when the holder is built.
     */
    val textView: TextView = itemView.findViewById(R.id.text_view)
}
