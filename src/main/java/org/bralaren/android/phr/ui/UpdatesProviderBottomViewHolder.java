/*
 * Inflates updates_provider_bottom_list_item as a RecyclerView row. It keeps the row's title, text
 * and icon views and a refresh image button so binding code can set content and hook up the
 * button. All four are found once, when the holder is created.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class UpdatesProviderBottomViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
    private final TextView textView = (TextView)itemView.findViewById(R.id.text_view);
    private final ImageView iconView = (ImageView)itemView.findViewById(R.id.icon_view);
    /**
     * Typed as ImageButton, so the cast throws if refresh_icon is an ImageView that is not an
     * ImageButton.
     */
    private final ImageButton refreshIconButton = (ImageButton)itemView.findViewById(R.id.refresh_icon);

    public UpdatesProviderBottomViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.updates_provider_bottom_list_item, parent, false));
    }
    public final TextView getTitleTextView() {
        return titleTextView;
    }

    public final ImageView getIconView() {
        return iconView;
    }
    public final ImageButton getRefreshIconButton() {
        return refreshIconButton;
    }

    public final TextView getTextView() {
        return textView;
    }
}
