/*
 * Inflates the resource_detail_view_type_list_item layout as a RecyclerView row and keeps its icon
 * and title views so binding code can set both.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ResourceDetailViewTypeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Initializers run after super() returns, so itemView already holds the row. A missing id
     * gives null.
     */
    private final ImageView iconView = (ImageView)itemView.findViewById(R.id.icon_view);
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);

    public ResourceDetailViewTypeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.resource_detail_view_type_list_item, parent, false));
    }

    public final TextView getTitleTextView() {
        return titleTextView;
    }

    public final ImageView getIconView() {
        return iconView;
    }
}
