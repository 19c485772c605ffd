package org.bralaren.android.phr.adapter

/**
 * The ItemViewType interface allows multiple views to be provided
 * to a single RecyclerView; its value is used as the item view type
 */
interface ItemViewType {
    /**
     * Used as the RecyclerView view type, so each distinct layout needs a distinct value.
     */
    val value: Int
}
