/*
 * Inflates the data_type_grouping_list_item layout as a RecyclerView row and keeps its image and
 * text views for the binding code to fill.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class DataTypeGroupingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Looked up in a field initializer, which runs after super() has set itemView.
     */
    private final ImageView imageView = (ImageView)itemView.findViewById(R.id.imageview);
    private final TextView textView = (TextView)itemView.findViewById(R.id.textview);

    public DataTypeGroupingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.data_type_grouping_list_item, parent, false));
    }
    public final ImageView getImageView() {
        return imageView;
    }
    public final TextView getTextView() {
        return textView;
    }

}
