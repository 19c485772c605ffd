package org.bralaren.android.phr.ui.healthcard.recorddetail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.RoundedCornersViewHolder

/** A label above its value, in a cell whose corners follow its place in the section. */
class DetailViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RoundedCornersViewHolder(R.layout.health_card_detail_list_item, inflater, parent) {
    val labelTextView: TextView = itemView.findViewById(R.id.label_text_view)
    val valueTextView: TextView = itemView.findViewById(R.id.value_text_view)
}

/** The issuer's logo beside its label and name. */
class IssuerViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RoundedCornersViewHolder(R.layout.health_card_issuer_list_item, inflater, parent) {
    val labelTextView: TextView = itemView.findViewById(R.id.label_text_view)
    val valueTextView: TextView = itemView.findViewById(R.id.value_text_view)
    val iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
}

/** Empty space between two entries. */
class SpacingViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.health_card_spacing_list_item, parent, false))
