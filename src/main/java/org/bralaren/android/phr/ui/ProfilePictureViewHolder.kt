/*
 * Inflates profile_picture_list_item unattached, for RecyclerView to add, and keeps its image
 * view.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R

/**
 * The user's profile picture.
 */
class ProfilePictureViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.profile_picture_list_item, parent, false)) {
    /**
     * Found once at construction; the holder sets no image itself.
     */
    val profileImageView: ImageView = itemView.findViewById(R.id.profile_image_view)
}
