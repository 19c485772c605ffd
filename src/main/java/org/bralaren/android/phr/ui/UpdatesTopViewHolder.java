/*
 * Caches the title, body text, icon and refresh button of a row inflated from
 * updates_provider_top_list_item, so an adapter binds them through the getters without repeated
 * lookups. It has the same views and ids as UpdatesMiddleViewHolder; only the layout differs.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

import kotlin.jvm.internal.Intrinsics;

public final class UpdatesTopViewHolder extends RecyclerView.ViewHolder {
    /**
     * Field initializers run after the super constructor sets itemView, so the lookup finds views
     * in the inflated row; a missing id yields null.
     */
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
    private final TextView textView = (TextView)itemView.findViewById(R.id.text_view);
    private final ImageView iconView = (ImageView)itemView.findViewById(R.id.icon_view);
    private final ImageButton refreshIcon = (ImageButton)itemView.findViewById(R.id.refresh_icon);

    public UpdatesTopViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout params while RecyclerView
        // stays in charge of adding the row.
        super(inflater.inflate(R.layout.updates_provider_top_list_item, parent, false));
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
    }

    public final ImageButton getRefreshIcon() {
        return refreshIcon;
    }

    public final ImageView getIconView() {
        return iconView;
    }

    public final TextView getTextView() {
        return textView;
    }

    public final TextView getTitleTextView() {
        return titleTextView;
    }
}
