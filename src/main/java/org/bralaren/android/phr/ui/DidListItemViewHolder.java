/*
 * Inflates the did_list_item layout as a RecyclerView row and keeps its title and detail text
 * views, found once per holder.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class DidListItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
    /**
     * This is null if the inflated layout lacks detail_text_view, because the cast passes null
     * through.
     */
    private final TextView detailTextView = (TextView)itemView.findViewById(R.id.detail_text_view);

    public DidListItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.did_list_item, parent, false));
    }
    public final TextView getTitleTextView() {
        return titleTextView;
    }
    public final TextView getDetailTextView() {
        return detailTextView;
    }
}
