/*
 * Inflates scoping_by_codes_data_type_list_item as a RecyclerView row and keeps its icon and title
 * views, looked up once per holder.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ScopingByCodesDataTypeViewHolder extends RecyclerView.ViewHolder {
    /**
     * If the view with this id is not an ImageView, the cast throws while the holder is being
     * built.
     */
    private final ImageView iconImageView = (ImageView)itemView.findViewById(R.id.icon_image_view);
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);

    public ScopingByCodesDataTypeViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.scoping_by_codes_data_type_list_item, parent, false));
    }

    public final TextView getTitleTextView() {
        return titleTextView;
    }
    public final ImageView getIconImageView() {
        return iconImageView;
    }
}
