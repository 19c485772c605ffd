/*
 * Inflates the container_resource_summary_bottom_list_item layout as a RecyclerView row and keeps
 * its single title view.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ContainerResourceSummaryBottomViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is null if the layout has no title_text_view id, because the cast lets null pass.
     */
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);

    public ContainerResourceSummaryBottomViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.container_resource_summary_bottom_list_item, parent, false));
    }
    public final TextView getTitleTextView() {
        return titleTextView;
    }
}
