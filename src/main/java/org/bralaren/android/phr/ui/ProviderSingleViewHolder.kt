/*
 * Inflates provider_single_list_item without attaching it to parent and keeps its five views so an
 * adapter can set them.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * One provider with its logo, name, status text, refresh button and preference badge.
 */
class ProviderSingleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.provider_single_list_item, parent, false)) {
    /**
     * All five are found once, at construction; the holder binds nothing and sets no listener
     * itself.
     */
    val iconView: ImageView = itemView.findViewById(R.id.icon_view)
    val titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
    val textView: TextView = itemView.findViewById(R.id.text_view)
    val refreshIconButton: ImageButton = itemView.findViewById(R.id.refresh_icon_button)
    val appPreferenceImageView: ImageView = itemView.findViewById(R.id.app_preference_image_view)
}
