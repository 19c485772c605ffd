/*
 * Inflates provider_header_list_item without attaching it and keeps the logo and name views for
 * binding.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * A provider's logo and name.
 */
class ProviderHeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_header_list_item, parent, false)) {
    /**
     * Both views are found once when the holder is created and reused on rebinds.
     */
    val providerImageView: ImageView = itemView.findViewById(R.id.provider_image_view)
    val providerNameTextView: TextView = itemView.findViewById(R.id.provider_name_text_view)
}
