/*
 * Inflates the container_resource_summary_top_list_item layout as a RecyclerView row and keeps its
 * title and status text views for binding.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ContainerResourceSummaryTopViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
    /**
     * If the view with this id is not a TextView, the cast throws ClassCastException while the
     * holder is being built.
     */
    private final TextView statusTextView = (TextView)itemView.findViewById(R.id.status_text_view);

    public ContainerResourceSummaryTopViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.container_resource_summary_top_list_item, parent, false));
    }

    public final TextView getStatusTextView() {
        return statusTextView;
    }
    public final TextView getTitleTextView() {
        return titleTextView;
    }
}
