package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.bralaren.android.phr.R

/**
 * One data type of a unit of rows, with its icon, title and a divider below it.
 */
class DataTypeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RoundedCornersViewHolder(R.layout.data_type_list_item, inflater, parent) {
    val iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
    val titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
    val divider: View = itemView.findViewById(R.id.divider)

    /** The corners of the row; setting it sets the row's background (setRounding). */
    var rounding = RoundedCornersViewHolder.Rounding.None
        @JvmName("setRowRounding") set(value) {
            field = value
            setRounding(value)
        }

    var isDividerVisible: Boolean
        get() = divider.visibility == View.VISIBLE
        set(value) {
            divider.visibility = if (value) View.VISIBLE else View.GONE
        }
}
