/*
 * Inflates fhir_source_list_item unattached and keeps the row's title view for binding.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * The row that opens a record's FHIR source data.
 */
class FhirSourceViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.fhir_source_list_item, parent, false)) {
    /**
     * Found once, when the holder is created, and reused whenever the row is rebound.
     */
    val titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
}
