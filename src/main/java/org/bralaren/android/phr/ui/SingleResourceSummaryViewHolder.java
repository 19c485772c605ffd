/*
 * Inflates single_resource_summary_list_item as a RecyclerView row and keeps its title, value,
 * unit, status and chevron views. Through TextViewSet it exposes the four text views, so code that
 * sets title, value, unit and status can take this holder by that interface. The chevron stays
 * outside the interface.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class SingleResourceSummaryViewHolder extends RecyclerView.ViewHolder implements TextViewSet {
    /**
     * Initializers run after super() has stored the inflated row in itemView, so each lookup
     * searches that row.
     */
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);
    private final TextView valueTextView = (TextView)itemView.findViewById(R.id.value_text_view);
    private final TextView unitTextView = (TextView)itemView.findViewById(R.id.unit_text_view);
    private final TextView statusTextView = (TextView)itemView.findViewById(R.id.status_text_view);
    private final ImageView chevronImageView = (ImageView)itemView.findViewById(R.id.chevron_image_view);

    public SingleResourceSummaryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.single_resource_summary_list_item, parent, false));
    }

    /**
     * The four overrides return the same views on every call, since each is found only once.
     */
    @Override
    public TextView getStatusTextView() {
        return statusTextView;
    }

    @Override
    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    public TextView getUnitTextView() {
        return unitTextView;
    }

    @Override
    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Not part of TextViewSet, so callers reach it through this class alone.
     */
    public final ImageView getChevronImageView() {
        return chevronImageView;
    }
}
