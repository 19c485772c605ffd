package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * The explanation text at the top of a consent screen.
 */
class ConsentExplanationViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.consent_explanation_list_item, parent, false)) {
    val textView: TextView = itemView.findViewById(R.id.text_view)
}
