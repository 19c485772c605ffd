/*
 * Binds the cloud connection detail rows to the shared view holders. onCreateViewHolder maps each
 * view type to a holder class, and onBindViewHolder casts the holder by the row's class. Rows with
 * a press action pass themselves to onRowPressListener, which decides what happens.
 */
package org.bralaren.android.phr.ui.cloudconnection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.ui.AppIconViewHolder
import org.bralaren.android.phr.ui.AppSectionTitleViewHolder
import org.bralaren.android.phr.ui.ConsentDataTypeViewHolder
import org.bralaren.android.phr.ui.FooterTextViewHolder
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import org.bralaren.android.phr.ui.UnitHeaderViewHolder
import org.bralaren.android.phr.ui.cloudconnection.CloudConnectionDetailFragment.CloudConnectionDetailFragmentRowIdentifier as Row
import org.bralaren.android.phr.ui.cloudconnection.CloudConnectionDetailFragment.CloudConnectionDetailFragmentViewType as ViewType
import org.bralaren.android.phr.util.GlideUtilsKt

/**
 * Rows of the cloud connection detail screen, drawn with the app detail screen's view holders.
 * Presses on the button rows go to onRowPressListener.
 */
class CloudConnectionDetailAdapter(
    private val context: Context,
    private val onRowPressListener: (row: Row) -> Unit
) : BaseRecyclerAdapter<ViewType, Row>() {

    /**
     * Hands the list to BaseRecyclerAdapter, which owns the rows and their view types.
     */
    fun setRows(rows: List<Row>) = setRowData(rows)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast assumes the row's view type created the matching holder; a mismatch throws
        // ClassCastException.
        when (val item = rows[position]) {
            is Row.ConnectedAppHeader -> (holder as AppIconViewHolder).apply {
                appNameTextView.text = item.partnerName
                appStatusTextView.text = item.statusText
                // Glide loads the partner icon from its URL into the recycled image view.
                GlideUtilsKt.getGlideManager(context).load(item.partnerIconUrl).into(iconImageView)
            }
            is Row.UnitHeader -> (holder as UnitHeaderViewHolder).textView.text = item.text
            is Row.DataTypeRow -> (holder as ConsentDataTypeViewHolder).apply {
                imageView.setImageResource(item.iconResId)
                textView.text = item.text
                // The last data type row of a unit gets rounded bottom corners and no divider; the
                // other rows get square corners and a bottom border.
                setRounding(if (item.isBottomOfUnit) RoundedCornersViewHolder.Rounding.Bottom else RoundedCornersViewHolder.Rounding.None)
                setBottomBorderVisible(!item.isBottomOfUnit)
            }
            is Row.SeeSharedRecords -> (holder as GenericPrimaryButtonViewHolder).button.apply {
                setText(R.string.provider_detail_see_data_source_records)
                // The listener is set again on every bind, so a recycled button reports its
                // current row.
                setOnClickListener { onRowPressListener(item) }
            }
            is Row.ReconnectRow, is Row.DisconnectRow -> (holder as FooterTextViewHolder).apply {
                // Reconnect and disconnect share the footer-text holder and differ only in their
                // label and the row passed on press.
                textView.setText(if (item is Row.ReconnectRow) R.string.detail_cloud_connection_reconnect
                    else R.string.disconnect_detail_cloud_connection_disconnect_button)
                itemView.setOnClickListener { onRowPressListener(item) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A view type value that fromValue cannot map throws IllegalArgumentException.
        return when (ViewType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")) {
            ViewType.AppHeader -> AppIconViewHolder(inflater, parent)
            ViewType.SectionTitle -> AppSectionTitleViewHolder(inflater, parent)
            ViewType.UnitHeader -> UnitHeaderViewHolder(inflater, parent)
            ViewType.DataTypeRow -> ConsentDataTypeViewHolder(inflater, parent)
            // The text-only button rows use the footer-text holder, with the whole item view
            // taking the press.
            ViewType.TextOnlyButton -> FooterTextViewHolder(inflater, parent)
            ViewType.RoundedButton -> GenericPrimaryButtonViewHolder(inflater, parent)
        }
    }
}
