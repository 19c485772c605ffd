package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * The app version at the foot of the account screen.
 */
class VersionLabelViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.version_label_list_item, parent, false)) {
    val versionTextView: TextView = itemView.findViewById(R.id.version_text_view)
}
