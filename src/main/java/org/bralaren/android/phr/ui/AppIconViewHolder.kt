/*
 * Inflates app_icon_list_item without attaching it to parent, leaving that to RecyclerView, and
 * keeps its three views for binding.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * Icon, name and connection status of a connected app.
 */
class AppIconViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.app_icon_list_item, parent, false)) {
    /**
     * Each view is found once when the holder is created and reused whenever the row is rebound.
     */
    val iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
    val appNameTextView: TextView = itemView.findViewById(R.id.app_name_text_view)
    val appStatusTextView: TextView = itemView.findViewById(R.id.app_status_text_view)
}
