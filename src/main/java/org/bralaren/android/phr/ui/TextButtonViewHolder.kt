/*
 * Inflates text_button_list_item without attaching it and keeps its text view.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * A text that acts as a button.
 */
class TextButtonViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.text_button_list_item, parent, false)) {
    /**
     * Found once; the holder sets no listener on it.
     */
    val textView: TextView = itemView.findViewById(R.id.text_view)
}
