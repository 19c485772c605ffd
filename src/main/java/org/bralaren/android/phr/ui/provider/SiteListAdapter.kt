/*
 * Binds paged SiteListEntry items to rows. Each row shows the image the caller supplies for the
 * entry, its top line, and its middle and bottom lines on separate lines, and tapping a row hands
 * the entry to onRowSelected. DIFF lets the paging adapter match entries across page loads by
 * identifier and redraw only those whose data changed.
 */
package org.bralaren.android.phr.ui.provider

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.SiteListEntry

/**
 * Rows of the paged site list: a site's image, its top line and its other lines; a tap selects the
 * site.
 */
class SiteListAdapter(
    private val onRowSelected: (SiteListEntry) -> Unit,
    private val placeholderFor: (SiteListEntry) -> Drawable?,
    context: Context
) : PagingDataAdapter<SiteListEntry, SiteListAdapter.SiteViewHolder>(DIFF) {

    /**
     * Built once from the constructor's context and reused for every row.
     */
    private val inflater = LayoutInflater.from(context)

    class SiteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.icon_view)
        val title: TextView = view.findViewById(R.id.title_text_view)
        val text: TextView = view.findViewById(R.id.text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SiteViewHolder(inflater.inflate(R.layout.site_list_item, parent, false))

    override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
        // getItem gives null for a placeholder that is not loaded yet; the row is then left
        // unbound until the page arrives and the adapter binds it again.
        val site = getItem(position) ?: return
        holder.image.setImageDrawable(placeholderFor(site))
        holder.title.text = site.topLine
        // Example: middle "Main St" with a null bottom gives "Main St"; both set gives the two
        // joined by a newline; both null gives an empty text.
        holder.text.text = listOfNotNull(site.middleLine, site.bottomLine).joinToString("\n")
        // A new listener on each bind, so a recycled view always reports the entry now at its
        // position.
        holder.itemView.setOnClickListener { onRowSelected(site) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<SiteListEntry>() {
            // Identity rests on the identifier alone, while contents compare with ==, so a changed
            // line redraws the same row instead of treating it as a new one.
            override fun areItemsTheSame(oldItem: SiteListEntry, newItem: SiteListEntry) = oldItem.identifier == newItem.identifier
            override fun areContentsTheSame(oldItem: SiteListEntry, newItem: SiteListEntry) = oldItem == newItem
        }
    }
}
