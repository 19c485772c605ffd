/*
 * Builds a row from data_access_update_list_item through RoundedCornersViewHolder, then keeps the
 * row's icon and text views for the binding code.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.bralaren.android.phr.R;

public final class DataAccessUpdateViewHolder extends RoundedCornersViewHolder {
    private final ImageView iconImageView;
    private final TextView textView;

    public DataAccessUpdateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // the fourth argument takes its default value
        super(R.layout.data_access_update_list_item, inflater, parent);
        // These lookups depend on itemView, which exists only once the superclass constructor has
        // returned.
        iconImageView = (ImageView)itemView.findViewById(R.id.icon_image_view);
        textView = (TextView)itemView.findViewById(R.id.text_view);
    }

    public final ImageView getIconImageView() {
        return iconImageView;
    }

    public final TextView getTextView() {
        return textView;
    }
}
