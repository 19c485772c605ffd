/*
 * Inflates resource_detail_section_title_list_item as a RecyclerView row and keeps its title view.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ResourceDetailSectionTitleViewHolder extends RecyclerView.ViewHolder {
    /**
     * This runs after super() has set itemView, so the lookup searches the inflated row.
     */
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);

    public ResourceDetailSectionTitleViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.resource_detail_section_title_list_item, parent, false));
    }
    public final TextView getTitleTextView() {
        return titleTextView;
    }
}
