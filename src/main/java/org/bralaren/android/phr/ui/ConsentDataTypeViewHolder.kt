package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.bralaren.android.phr.R

/**
 * One data type of a consent, with its icon and an optional chevron.
 */
class ConsentDataTypeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RoundedCornersViewHolder(R.layout.consent_data_type_list_item, inflater, parent) {
    val imageView: ImageView = itemView.findViewById(R.id.image_view)
    val textView: TextView = itemView.findViewById(R.id.text_view)
    val chevronImageView: ImageView = itemView.findViewById(R.id.chevron_image_view)
}
