/*
 * Inflates the connected_app_list_item layout as a RecyclerView row. It keeps the row's top text,
 * bottom text and icon views so binding code can fill them. The views are looked up once per
 * holder, when it is built.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ConnectedAppViewHolder extends RecyclerView.ViewHolder {
    private final TextView topTextView;
    private final TextView bottomTextView;
    private final ImageView iconImageView;

    public ConnectedAppViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.connected_app_list_item, parent, false));

        // These fields are assigned in the constructor body. itemView is set only after super()
        // returns, so every lookup has to come after that call. A missing id leaves the field
        // null, because the cast lets null through.
        topTextView = (TextView)itemView.findViewById(R.id.top_text_view);
        bottomTextView = (TextView)itemView.findViewById(R.id.bottom_text_view);
        iconImageView = (ImageView)itemView.findViewById(R.id.icon_image_view);
        // the caret is looked up but not kept
        ImageView caretImageView = (ImageView) itemView.findViewById(R.id.caret_image_view);
    }
    public final TextView getBottomTextView() {
        return bottomTextView;
    }

    public final ImageView getIconImageView() {
        return iconImageView;
    }
    public final TextView getTopTextView() {
        return topTextView;
    }
}
