package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * Explains why the app can be trusted, with links in the text.
 */
class TrustExplanationViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.trust_explanation_list_item, parent, false)) {
    val textView: TextView = itemView.findViewById(R.id.text_view)
}
