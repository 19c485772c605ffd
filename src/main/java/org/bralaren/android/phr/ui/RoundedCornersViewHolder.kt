/*
 * View holder that inflates a row layout without attaching it to the parent. It swaps the row
 * background so that the top, the bottom, all or none of the corners are rounded. A bottom border
 * view is shown or hidden separately.
 */
package org.bralaren.android.phr.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import org.bralaren.android.phr.R

open class RoundedCornersViewHolder @JvmOverloads constructor(layout: Int, inflater: LayoutInflater, parent: ViewGroup, bottomBorderId: Int = R.id.bottom_border): RecyclerView.ViewHolder(inflater.inflate(layout, parent, false) ) {
    @Keep
    enum class Rounding {
        All,
        Top,
        Bottom,
        None
    }

    /**
     * Null until the first setRounding, so the first call always sets a background.
     */
    private var rounding: Rounding? = null

    private val bottomBorder by lazy {
        // Looked up by the id given to the constructor, which is R.id.bottom_border unless another
        // is passed.
        itemView.findViewById<View>(bottomBorderId)
    }

    fun setBottomBorderVisible( visible: Boolean ) {
        bottomBorder.visibility = if ( visible ) { View.VISIBLE } else { View.GONE }
    }

    /**
     * Skips resetting the background when the rounding is unchanged.
     */
    fun setRounding( newRounding: Rounding ) {
        if ( rounding == newRounding ) {
            return
        }
        rounding = newRounding
        itemView.setBackgroundResource(backgroundForRounding(newRounding))
    }

    companion object {
        /** The cell background drawable that gives a row the corners of [rounding]. */
        @JvmStatic
        fun backgroundForRounding(rounding: Rounding): Int = when ( rounding ) {
            Rounding.All -> R.drawable.rounded_corner_cell_background
            Rounding.Top -> R.drawable.top_rounded_corner_cell_background
            Rounding.Bottom -> R.drawable.bottom_rounded_corner_cell_background
            Rounding.None -> R.drawable.solid_cell_background
        }
    }
}
