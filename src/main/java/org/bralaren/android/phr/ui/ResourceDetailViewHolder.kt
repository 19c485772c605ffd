/*
 * Inflates resource_detail_list_item unattached and keeps its title and subtitle views for an
 * adapter to fill.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * One title and subtitle pair of a record's detail.
 */
class ResourceDetailViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.resource_detail_list_item, parent, false)) {
    /**
     * Both are looked up once per holder and reused on every rebind.
     */
    val titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
    val subtitleTextView: TextView = itemView.findViewById(R.id.subtitle_text_view)
}
