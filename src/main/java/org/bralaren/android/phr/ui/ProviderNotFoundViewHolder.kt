/*
 * Inflates provider_not_found_list_item unattached and keeps only its lower text view.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * Shown when a provider search finds nothing.
 */
class ProviderNotFoundViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_not_found_list_item, parent, false)) {
    /**
     * The sole view this holder exposes; it is looked up once.
     */
    val bottomTextView: TextView = itemView.findViewById(R.id.bottom_text_view)
}
