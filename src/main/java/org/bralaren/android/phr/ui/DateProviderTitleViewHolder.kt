/*
 * Inflates date_provider_title_list_item unattached and keeps its two text views for an adapter to
 * fill.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * A date with the provider or record count below it.
 */
class DateProviderTitleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.date_provider_title_list_item, parent, false)) {
    /**
     * Both views are looked up once, at construction, and reused across rebinds.
     */
    val dateTextView: TextView = itemView.findViewById(R.id.date_text_view)
    val providerTextView: TextView = itemView.findViewById(R.id.provider_text_view)
}
