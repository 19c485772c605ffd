package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * A row that shows progress while more rows load.
 */
class SpinnerRowViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.spinner_row_list_item, parent, false)) {
}
