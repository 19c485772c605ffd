/*
 * Inflates the browse_data_type_list_item layout as one RecyclerView row and keeps its icon,
 * title, count and chevron views, so binding code can fill them without searching the view tree
 * again. The lookups happen once per holder, and RecyclerView reuses that holder for each position
 * it rebinds.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class BrowseDataTypeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Field initializers run after super() returns, so itemView already holds the inflated row
     * when these lookups run.
     */
    private final ImageView iconView = (ImageView)itemView.findViewById(R.id.icon_view);
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
    private final TextView countTextView = (TextView)itemView.findViewById(R.id.count_text_view);
    private final ImageView chevronImageView = (ImageView)itemView.findViewById(R.id.chevron_image_view);

    public BrowseDataTypeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.browse_data_type_list_item, parent, false));
    }

    public final TextView getTitleTextView() {
        return titleTextView;
    }

    public final ImageView getChevronImageView() {
        return chevronImageView;
    }

    public final TextView getCountTextView() {
        return countTextView;
    }

    public final ImageView getIconView() {
        return iconView;
    }
}
